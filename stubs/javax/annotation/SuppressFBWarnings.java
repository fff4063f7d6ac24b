// Stand-in for the static analysis annotation the server's build uses.
package javax.annotation;

public @interface SuppressFBWarnings {

    String[] value();

    String justification();
}
