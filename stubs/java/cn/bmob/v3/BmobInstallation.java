/* Stand-in for the Bmob cloud backend SDK: an installation record. */
package cn.bmob.v3;

public class BmobInstallation extends BmobObject {
}
