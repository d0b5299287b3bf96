package unnamed;

import androidx.camera.camera2.internal.compat.workaround.EncoderProfilesProviderFallback;
import androidx.camera.core.impl.Quirks;

import com.cloudwebrtc.webrtc.audio.AudioSwitchManager;

import io.livekit.plugin.LKAudioSwitchManager;

import java.util.List;
import java.util.concurrent.CancellationException;

import kotlin.Unit;

public final class DispatchFunction implements BinaryFunction {

    // Chooses which function invoke() runs.
    public final int selector;

    public DispatchFunction(int selector) {
        this.selector = selector;
    }

    @Override
    public Object invoke(Object param1, Object param2) {
        switch (selector) {
            case 0:
                return AudioSwitchManager.c((List) param1, (AudioDevice) param2);

            case 1:
                String joined = (String) param1;
                ContextElement next = (ContextElement) param2;
                return joined.length() == 0 ? next.toString() : joined + ", " + next;

            case 2:
                ContextChain accumulated = (ContextChain) param1;
                ContextElement added = (ContextElement) param2;
                ContextChain combined = added;

                // Remove any element with the same key from the accumulated context
                ContextChain collapsed = accumulated.minusKey(added.getKey());

                // Keep the interceptor as the last element.
                if (collapsed != EmptyContext.INSTANCE) {
                    InterceptorKey interceptorKey = InterceptorKey.INSTANCE;
                    InterceptorElement interceptor = (InterceptorElement) collapsed.get(interceptorKey);
                    if (interceptor == null) {
                        combined = new CombinedContext(collapsed, added);
                    } else {
                        ContextChain withoutInterceptor = collapsed.minusKey(interceptorKey);
                        if (withoutInterceptor == EmptyContext.INSTANCE) {
                            combined = new CombinedContext(added, interceptor);
                        } else {
                            CombinedContext inner = new CombinedContext(withoutInterceptor, added);
                            combined = new CombinedContext(inner, interceptor);
                        }
                    }
                }
                return combined;

            case 3:
                return ((Boolean) param1).booleanValue();

            case 4:
                return ((ContextChain) param1).plus((ContextElement) param2);

            case 5:
                return ((ContextChain) param1).plus((ContextElement) param2);

            case 6:
                ActorScope scope = (ActorScope) param1;
                Throwable error = (Throwable) param2;
                PendingResult completion = scope.completion;
                Throwable cause = error == null
                        ? new CancellationException("DataStore scope was cancelled before updateData could complete")
                        : error;
                completion.completeWith(new FailureState(false, cause));
                return Unit.INSTANCE;

            case 7:
                return EncoderProfilesProviderFallback.a((String) param1, (Quirks) param2);

            case 8:
                return LKAudioSwitchManager.b((List) param1, (AudioDevice) param2);

            case 9:
                return ((Integer) param1) + 1;

            case 10:
                return param1;

            case 11:
                if (param1 != null) {
                    Fail.raise();
                }
                return null;

            default:
                return (Deferred) param1;
        }
    }
}
