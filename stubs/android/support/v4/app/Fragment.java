// Stand-in for the old support library's android.support.v4.app.Fragment, compile-time only: Glide 3.7.0
// declares Glide.with(android.support.v4.app.Fragment), and javac cannot pick among the with(..)
// overloads unless this class exists. Nothing in the app uses it; it also lets Glide's instanceof checks
// on it run (they are always false).
package android.support.v4.app;

public class Fragment {
}
