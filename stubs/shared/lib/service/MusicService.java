/* Stand-in for the companion screen-reader app's music service interface; nothing here serves it. */
package shared.lib.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The screen reader's music service (AIDL shape, no methods used).
 */
public interface MusicService extends IInterface {
    abstract class Stub extends Binder implements MusicService {
        private static final String DESCRIPTOR = "shared.lib.service.MusicService";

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
        public static MusicService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // Unlike this stub, generated AIDL code wraps a remote binder in a proxy.
            return local instanceof MusicService ? (MusicService) local : null;
        }
    }
}
