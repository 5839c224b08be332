// Stand-in for the Kakao SDK's ButtonObject (the SDK is not served): a button of a message and its link.
package com.kakao.message.template;

public class ButtonObject {

    final String title;
    final LinkObject link;

    public ButtonObject(String title, LinkObject link) {
        this.title = title;
        this.link = link;
    }
}
