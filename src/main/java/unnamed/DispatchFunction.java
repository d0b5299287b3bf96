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
                Object r0 = AudioSwitchManager.c((List) param1, (AudioDevice) param2);
                return r0;

            case 1:
                String r1 = (String) param1;
                ContextElement r1Element = (ContextElement) param2;
                return r1.length() == 0 ? r1Element.toString() : r1 + ", " + r1Element;

            case 2:
                ContextChain acc2 = (ContextChain) param1;
                ContextElement element2 = (ContextElement) param2;
                ContextChain result2 = element2;

                // Remove any element with the same key from the accumulated context
                ContextChain collapsed = acc2.minusKey(element2.getKey());

                // Keep the interceptor as the last element.
                if (collapsed != EmptyContext.INSTANCE) {
                    InterceptorKey interceptorKey = InterceptorKey.INSTANCE;
                    InterceptorElement interceptor = (InterceptorElement) collapsed.get(interceptorKey);
                    if (interceptor == null) {
                        result2 = new CombinedContext(collapsed, element2);
                    } else {
                        ContextChain withoutInterceptor = collapsed.minusKey(interceptorKey);
                        if (withoutInterceptor == EmptyContext.INSTANCE) {
                            result2 = new CombinedContext(element2, interceptor);
                        } else {
                            CombinedContext inner = new CombinedContext(withoutInterceptor, element2);
                            result2 = new CombinedContext(inner, interceptor);
                        }
                    }
                }
                return result2;

            case 3:
                boolean AResult = ((Boolean) param1);
                return AResult;

            case 4:
                Object r2 = ((ContextChain) param1).plus((ContextElement) param2);
                return r2;

            case 5:
                return ((ContextChain) param1).plus((ContextElement) param2);

            case 6:
                ActorScope scope6 = (ActorScope) param1;
                Throwable error6 = (Throwable) param2;
                PendingResult completion6 = scope6.completion;
                Throwable cause6 = error6 == null
                        ? new CancellationException("DataStore scope was cancelled before updateData could complete")
                        : error6;
                completion6.completeWith(new FailureState(false, cause6));
                return Unit.INSTANCE;

            case 7:
                Object r6 = EncoderProfilesProviderFallback.a((String) param1, (Quirks) param2);
                return r6;

            case 8:
                Object r10 = LKAudioSwitchManager.b((List) param1, (AudioDevice) param2);
                return r10;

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
                Object betaResult = ((Deferred) param1);
                return betaResult;
        }
    }
}
