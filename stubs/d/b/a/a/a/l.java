// Plain stand-in for the app-store billing library, which can't be had here. It takes no payment and
// answers unpaid: every purchase ends in h.b(). Only a test's own call to answerPaid may change that.
package d.b.a.a.a;

public class l {
    /** What the store tells the app of a purchase. */
    public interface h {
        /** The purchase went through. */
        void a();

        /** The purchase failed. */
        void b();
    }

    private static boolean paid;
    private final h listener;

    public l(h listener) {
        this.listener = listener;
    }

    /** For tests only: makes the stand-in answer paid (true) or unpaid (false). */
    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    public void purchase() {
        if (paid) {
            listener.a();
        } else {
            listener.b();
        }
    }
}
