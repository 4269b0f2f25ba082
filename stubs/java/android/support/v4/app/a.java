/*
 * Stand-in for the support library's activity helper; here only its permission-result
 * interface a_2, which the framework's Activity already answers.
 */
package android.support.v4.app;

public class a {

    public interface a_2 {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
