// Stands in for the step-counter library's AIDL binder interface (com.feng.step.lib, not served),
// written as plain Java in the AIDL shape. TodayStepService runs in the app's own process, so the
// binder its connection receives is always the local Stub.
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IStepService extends IInterface {

    /** Today's steps. */
    int getSteps() throws RemoteException;

    /** Today's step records as JSON: [{"sportDate": seconds, "stepNum": n}], one per hour walked. */
    String getData() throws RemoteException;

    abstract class Stub extends Binder implements IStepService {

        private static final String DESCRIPTOR = "unnamed.IStepService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IStepService asInterface(IBinder binder) {
            return binder == null ? null : (IStepService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
