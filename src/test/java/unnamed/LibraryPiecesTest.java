/*
 * Tests the pieces of the unnamed package one public call at a time under Robolectric, asserting
 * on returned values, toString text and public fields. Several cases go through DispatchFunction,
 * whose constructor number picks what invoke does. The same class is therefore checked with
 * different numbers against different inputs. EmojiSupport.instance is static and shared, so the
 * emoji test sets it itself and puts it back to null at the end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoder;

import java.util.HashMap;
import java.util.concurrent.CancellationException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The public calls of the library pieces. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    /**
     * Implements both owner interfaces so that one object can be passed to LoaderManagerImpl as
     * host and as store owner.
     */
    static class Screen implements LifecycleOwner, ViewModelStoreOwner {
    }

    @Test
    public void contextChainReplacesKeysAndKeepsTheInterceptorLast() {
        ContextChain chain = new ContextElement("name", "name=upload")
                .plus(new InterceptorElement("dispatcher=io"))
                .plus(new ContextElement("job", "job=1"));
        // The interceptor stays last: the element added after it prints before it.
        assertEquals("[name=upload, job=1, dispatcher=io]", chain.toString());
        // Case 4 adds an element whose key already exists. The old name entry is dropped, and the
        // new one goes just before the interceptor.
        chain = (ContextChain) new DispatchFunction(4).invoke(chain, new ContextElement("name", "name=download"));
        assertEquals("[job=1, name=download, dispatcher=io]", chain.toString());
        assertEquals("job=1", chain.get("job").toString());
        // Removing the interceptor key leaves the other two elements in their order.
        assertEquals("[job=1, name=download]", chain.minusKey(InterceptorKey.INSTANCE).toString());
        // An interceptor plus a plain element also prints with the interceptor last.
        assertEquals("[name=x, dispatcher=io]", new InterceptorElement("dispatcher=io").plus(new ContextElement("name", "name=x")).toString());
        // Adding the empty context returns the very same chain object.
        assertSame(chain, chain.plus(EmptyContext.INSTANCE));
    }

    @Test
    public void registeringOneKindOfEncoderDropsTheOther() {
        ObjectEncoder<String> asObject = (value, context) -> context.add("text", value);
        ValueEncoder<String> asValue = (value, context) -> context.add(value);
        EncoderRegistry registry = new EncoderRegistry(1);
        registry.registerEncoder(String.class, asObject);
        // Registering a value encoder for a class removes any object encoder for it, and
        // registering an object encoder again removes the value encoder. A class therefore holds
        // at most one kind at a time.
        registry.registerEncoder(String.class, asValue);
        assertFalse(registry.objectEncoders.containsKey(String.class));
        assertSame(asValue, registry.valueEncoders.get(String.class));
        registry.registerEncoder(String.class, asObject);
        assertFalse(registry.valueEncoders.containsKey(String.class));

        HashMap<Class<?>, Object> objects = new HashMap<>();
        // A registry built around EncoderMaps holding the caller's map still leaves that map empty
        // after registering, as the final assertion checks.
        EncoderRegistry copy = new EncoderRegistry(new EncoderMaps(objects, new HashMap<>()));
        copy.registerEncoder(Integer.class, asObject);
        assertTrue(objects.isEmpty());
    }

    @Test
    public void eventDataComparesAndRejectsNulls() {
        EventData event = new EventData("scan", Priority.HIGHEST, new ProductData(7));
        EventData twin = new EventData("scan", Priority.HIGHEST, new ProductData(7));
        // Equal payload, priority and product data give equal events with equal hash codes. A
        // different priority, or null product data on one side, breaks equality, while two events
        // that both have null product data compare equal.
        assertEquals(twin, event);
        assertEquals(twin.hashCode(), event.hashCode());
        assertFalse(event.equals(new EventData("scan", Priority.VERY_LOW, new ProductData(7))));
        assertFalse(event.equals(new EventData("scan", Priority.HIGHEST, null)));
        assertEquals(new EventData("scan", Priority.DEFAULT, null), new EventData("scan", Priority.DEFAULT, null));
        // This constructor never sets code, so toString shows code=null.
        assertEquals("Event{code=null, payload=scan, priority=HIGHEST, productData=ProductData{productId=7}}", event.toString());
        // A null payload or a null priority is rejected at construction with these exact messages;
        // null product data is allowed.
        assertEquals("Null payload", assertThrows(NullPointerException.class, () -> new EventData(null, Priority.DEFAULT, null)).getMessage());
        assertEquals("Null priority", assertThrows(NullPointerException.class, () -> new EventData("scan", null, null)).getMessage());
    }

    @Test
    public void lifecycleStatesMapToTheirSteps() {
        // Both tables are indexed by ordinal, so each needs one entry per state in declaration
        // order. The last state has no step up, and the first has no step down.
        LifecycleEvent[] up = {LifecycleEvent.ON_CREATE, LifecycleEvent.ON_START, LifecycleEvent.ON_RESUME, null};
        LifecycleEvent[] down = {null, LifecycleEvent.ON_DESTROY, LifecycleEvent.ON_STOP, LifecycleEvent.ON_PAUSE};
        for (LifecycleState state : LifecycleState.values()) {
            assertEquals(up[state.ordinal()], LifecycleEventMapper.upFrom(state));
            assertEquals(down[state.ordinal()], LifecycleEventMapper.downFrom(state));
        }
    }

    @Test
    public void loaderManagerNamesItsHostAndSharesTheOwnersModel() {
        Screen screen = new Screen();
        LoaderManagerImpl first = new LoaderManagerImpl(screen, screen);
        // The expected form is "LoaderManager{", then hex digits, then the host's simple class
        // name with its identity hash in hex inside braces.
        assertTrue(first.toString().matches("LoaderManager\\{[0-9a-f]+Screen\\{" + Integer.toHexString(System.identityHashCode(screen)) + "}}"));
        // Managers made for the same store owner share one view model; a different owner gets
        // another.
        assertSame(first.viewModel, new LoaderManagerImpl(screen, screen).viewModel);
        assertNotSame(first.viewModel, new LoaderManagerImpl(screen, new Screen()).viewModel);
    }

    @Test
    public void emojiTaskLoadsASetInstanceAndSkipsAMissingOne() {
        // With no instance set, the task runs without error.
        EmojiSupport.instance = null;
        new EmojiInitTask().run();
        EmojiSupport support = new EmojiSupport();
        EmojiSupport.instance = support;
        // The task built with null and 0 leaves the instance unloaded, while the no-argument task
        // loads it.
        new EmojiInitTask(null, 0).run();
        assertFalse(support.loaded);
        new EmojiInitTask().run();
        assertTrue(support.loaded);
        // Resetting the static field keeps later tests from seeing this instance.
        EmojiSupport.instance = null;
    }

    @Test
    public void protoEventListMakesNewListsAndBuilders() {
        ProtoEventList list = new ProtoEventList();
        // Argument 4 makes a new list rather than returning the receiver, 5 gives a
        // MessageBuilder, and 6 returns one and the same object on every call.
        Object made = list.zzg(4, null, null);
        assertTrue(made instanceof ProtoEventList);
        assertNotSame(list, made);
        assertTrue(list.zzg(5, null, null) instanceof MessageBuilder);
        assertSame(list.zzg(6, null, null), list.zzg(6, null, null));
    }

    @Test
    public void dispatchCasesFailCountAndRaise() {
        PendingResult cancelled = new PendingResult();
        // Case 6 with a null cause fails the scope's result with a CancellationException; with a
        // cause, it fails the result with that very exception.
        new DispatchFunction(6).invoke(new ActorScope(cancelled), null);
        assertTrue(((FailureState) cancelled.outcome).cause instanceof CancellationException);
        PendingResult failed = new PendingResult();
        IllegalStateException error = new IllegalStateException("disk full");
        new DispatchFunction(6).invoke(new ActorScope(failed), error);
        assertSame(error, ((FailureState) failed.outcome).cause);
        // Case 9 turns 2 into 3. Case 11 returns null for a null input and throws "Check failed."
        // for the input "x".
        assertEquals(3, new DispatchFunction(9).invoke(2, null));
        assertNull(new DispatchFunction(11).invoke(null, null));
        assertEquals("Check failed.", assertThrows(IllegalStateException.class, () -> new DispatchFunction(11).invoke("x", null)).getMessage());
    }
}
