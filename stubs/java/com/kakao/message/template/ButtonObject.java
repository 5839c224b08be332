// Stand-in for the Kakao SDK's ButtonObject (the SDK is not served): a button of a message; the plain share that
// KakaoLinkService hands on has no buttons.
package com.kakao.message.template;

public class ButtonObject {

    public ButtonObject(String title, LinkObject link) {
    }
}
