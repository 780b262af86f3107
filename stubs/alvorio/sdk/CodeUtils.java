// Stand-in for the vendor SDK's licence holder (alvorio.sdk.CodeUtils), which no registry serves.
// mPermissionsModle is the paper-type permission model that the SDK would load from a licence or
// activation; nothing here loads one, so it stays null and the scan screen refuses every paper.
package alvorio.sdk;

public class CodeUtils {
    public static PermissionsModle mPermissionsModle;

    /** Which strip types the licence allows: 1 allowed, anything else refused. */
    public static class PermissionsModle {
        public int type_14;
        public int type_14_green;
        public int type_14_orange;
        public int type_14_blue;
        public int type_4_blue;

        public int gettype_14() {
            return type_14;
        }

        public int gettype_14_green() {
            return type_14_green;
        }

        public int gettype_14_orange() {
            return type_14_orange;
        }

        public int gettype_14_blue() {
            return type_14_blue;
        }

        public int gettype_4_blue() {
            return type_4_blue;
        }
    }
}
