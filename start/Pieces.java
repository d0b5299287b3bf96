/*
 * The library pieces' example: calls the public members of the pieces in `unnamed` and prints what
 * they give. Runs under Robolectric (EmojiInitTask opens an android.os.Trace section).
 * Run: mvn -q test -Dtest=Pieces
 */
import androidx.camera.core.impl.Quirks;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoder;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ActorScope;
import unnamed.AudioDevice;
import unnamed.ContextChain;
import unnamed.ContextElement;
import unnamed.DispatchFunction;
import unnamed.EmojiInitTask;
import unnamed.EmojiSupport;
import unnamed.EncoderRegistry;
import unnamed.EventData;
import unnamed.FailureState;
import unnamed.InterceptorElement;
import unnamed.InterceptorKey;
import unnamed.LifecycleEventMapper;
import unnamed.LifecycleOwner;
import unnamed.LifecycleState;
import unnamed.LoaderManagerImpl;
import unnamed.PendingResult;
import unnamed.Priority;
import unnamed.ProductData;
import unnamed.ProtoEventList;
import unnamed.ViewModelStoreOwner;

/**
 * Runs as a JUnit test under Robolectric so that the Android classes the pieces touch resolve. It
 * prints each result and asserts nothing, while LibraryPiecesTest checks the same calls.
 */
@RunWith(RobolectricTestRunner.class)
public class Pieces {
    /**
     * One object serves as both lifecycle owner and view-model store owner for the loader manager
     * below.
     */
    static class HostScreen implements LifecycleOwner, ViewModelStoreOwner {
    }

    @Test
    public void run() {
        // The element added after the interceptor prints before it, because the chain keeps the
        // interceptor last.
        ContextChain chain = new ContextElement("name", "name=upload")
                .plus(new InterceptorElement("dispatcher=io"))
                .plus(new ContextElement("job", "job=1"));
        System.out.println("chain of three: " + chain);
        chain = chain.plus(new ContextElement("name", "name=download"));
        System.out.println("same key replaced, interceptor last: " + chain);
        System.out.println("get(job): " + chain.get("job") + ", minusKey(interceptor): " + chain.minusKey(InterceptorKey.INSTANCE));

        // After the value encoder is registered following the object encoder for String, the
        // output is expected to read object false, value true, since the registry keeps one kind
        // per class.
        EncoderRegistry registry = new EncoderRegistry(1);
        ObjectEncoder<String> asObject = (value, context) -> context.add("text", value);
        ValueEncoder<String> asValue = (value, context) -> context.add(value);
        registry.registerEncoder(String.class, asObject);
        System.out.println("object encoder for String: " + registry.objectEncoders.containsKey(String.class));
        registry.registerEncoder(String.class, asValue);
        System.out.println("after a value encoder: object " + registry.objectEncoders.containsKey(String.class)
                + ", value " + registry.valueEncoders.containsKey(String.class));

        EventData event = new EventData("scan", Priority.HIGHEST, new ProductData(7));
        EventData same = new EventData("scan", Priority.HIGHEST, new ProductData(7));
        // The twin compares equal and has the same hash, while the VERY_LOW event does not compare
        // equal, because priority is part of equality.
        System.out.println(event + " equals its twin: " + event.equals(same) + ", same hash: " + (event.hashCode() == same.hashCode())
                + ", equals a VERY_LOW one: " + event.equals(new EventData("scan", Priority.VERY_LOW, new ProductData(7))));
        // Only the null-payload case is shown; it prints the message "Null payload".
        try {
            new EventData(null, Priority.DEFAULT, null);
        } catch (NullPointerException e) {
            System.out.println("null payload: " + e.getMessage());
        }

        // Prints the step up and the step down for every state; a state with no step prints null.
        for (LifecycleState state : LifecycleState.values()) {
            System.out.println(state + ": up " + LifecycleEventMapper.upFrom(state) + ", down " + LifecycleEventMapper.downFrom(state));
        }

        HostScreen host = new HostScreen();
        System.out.println("loader manager: " + new LoaderManagerImpl(host, host));

        // EmojiSupport.instance is static. It is cleared first to show that the task tolerates a
        // missing instance, then set to show the task loading it.
        EmojiSupport.instance = null;
        new EmojiInitTask().run();
        System.out.println("emoji task without support: no error");
        EmojiSupport.instance = new EmojiSupport();
        new EmojiInitTask().run();
        System.out.println("emoji task with support: loaded " + EmojiSupport.instance.loaded);

        // Argument 4 gives a fresh list, so this prints true.
        Object list = new ProtoEventList().zzg(4, null, null);
        System.out.println("zzg(4) gives a new list: " + (list instanceof ProtoEventList));

        AudioDevice speaker = new AudioDevice("speaker");
        AudioDevice earpiece = new AudioDevice("earpiece");
        // Case 0 gets the device list and the preferred speaker; case 8 gets a list that lacks the
        // preferred device. Each prints whatever invoke returns.
        System.out.println("case 0 chooses: " + new DispatchFunction(0).invoke(Arrays.asList(earpiece, speaker), speaker)
                + ", case 8 without the preferred one: " + new DispatchFunction(8).invoke(Collections.singletonList(earpiece), speaker));
        PendingResult result = new PendingResult();
        // With no cause, case 6 fails the result with a CancellationException, which the next line
        // prints.
        new DispatchFunction(6).invoke(new ActorScope(result), null);
        System.out.println("case 6 fails the result with: " + ((FailureState) result.outcome).cause);
        // Case 7 is given "0" and an empty Quirks; only the simple class name of its result
        // prints.
        System.out.println("case 7: " + new DispatchFunction(7).invoke("0", new Quirks(Collections.emptyList())).getClass().getSimpleName());
        try {
            // Case 11 throws IllegalStateException with "Check failed." for a non-null input.
            new DispatchFunction(11).invoke("x", null);
        } catch (IllegalStateException e) {
            System.out.println("case 11 raises: " + e.getMessage());
        }
    }
}
