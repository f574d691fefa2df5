/* Stand-in for the companion screen-reader app's main service interface; nothing here serves it. */
package base.core.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The screen reader's main service (AIDL shape, no methods used).
 */
public interface IMainService extends IInterface {
    abstract class Stub extends Binder implements IMainService {
        private static final String DESCRIPTOR = "base.core.service.IMainService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * The local service behind the binder, or null (there is no proxy for a remote one).
         */
        public static IMainService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMainService ? (IMainService) local : null;
        }
    }
}
