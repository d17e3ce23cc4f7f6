/*
 * Argument-free callback with no result, run through its single execute method.
 */
package cc.fenvetia.communitydoctor.callback;

/**
 * 一个简单的回调
 */

public interface SimpleCallback {
    void execute();
}
