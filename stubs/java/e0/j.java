// Stand-in for the Facebook SDK's FacebookCallback: success, cancel or error (a).
package e0;

import com.facebook.FacebookException;

public interface j<T> {
    void onSuccess(T result);

    void onCancel();

    void a(FacebookException error);
}
