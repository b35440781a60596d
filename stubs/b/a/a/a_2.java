// Stand-in for the EasyImage library (not served here): callbacks for the chooser's result.
package b.a.a;

import java.io.File;

public interface a_2 {

    /** Cancelled. */
    void a(b_2.b_3 source, int type);

    /** An image was picked (gallery, copied to a file) or taken (camera). */
    void a(File imageFile, b_2.b_3 source, int type);

    void a(Exception error, b_2.b_3 source, int type);
}
