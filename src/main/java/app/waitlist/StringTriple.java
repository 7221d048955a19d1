/*
 * Serializable holder of three independent strings, each null until its setter is called, with
 * plain getters and setters.
 */
package app.waitlist;

import java.io.Serializable;

public class StringTriple implements Serializable {

    private String third;
    private String second;
    private String first;

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public String getThird() {
        return third;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public void setThird(String third) {
        this.third = third;
    }

}
