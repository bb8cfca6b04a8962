/*
 * Declares an empty public class with no fields or methods.
 */
package com.welnenia.zqzj.widget.webview;

public class BasePlugin {
}
