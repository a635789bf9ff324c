/* Stand-in for the Bmob cloud backend SDK: the error handed to listeners. */
package cn.bmob.v3.exception;

public class BmobException extends Exception {
    public BmobException(String message) {
        super(message);
    }
}
