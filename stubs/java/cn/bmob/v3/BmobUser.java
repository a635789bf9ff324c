/* Stand-in for the Bmob cloud backend SDK: a user record. */
package cn.bmob.v3;

public class BmobUser extends BmobObject {
}
