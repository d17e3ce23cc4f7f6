// Stand-in for EaseUI's Term: one entry of the term dictionary (read by Gson).
package com.hyphenate.easeui.domain;

import java.io.Serializable;

public class Term implements Serializable {
    public String name;
}
