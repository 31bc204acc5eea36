/*
 * Holds the app's custom permission name as a string constant.
 */
package alnonor.cn.sale;

public final class Manifest {

    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE = "alnonor.cn.sale.permission.JPUSH_MESSAGE";
    }
}
