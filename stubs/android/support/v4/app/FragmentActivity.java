// Stand-in for the old support library's android.support.v4.app.FragmentActivity, compile-time only:
// Glide 3.7.0 declares Glide.with(android.support.v4.app.FragmentActivity), and javac cannot pick among
// the with(..) overloads unless this class exists. It extends android.app.Activity as the real one does.
// Nothing in the app uses it; Glide's runtime "instanceof FragmentActivity" checks on it are always false.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
