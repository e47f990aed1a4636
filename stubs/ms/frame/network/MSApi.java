// Stand-in for MSApi of the "ms" frame network library (not served by any registry).
package ms.frame.network;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MSApi {
    /** Runs the request on the io scheduler and delivers its results on the main thread. */
    public static class ApiSchedulers<T> implements Observable.Transformer<T, T> {
        @Override
        public Observable<T> call(Observable<T> observable) {
            return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }
    }
}
