package zuo.biao.library.model;

/**
 * Stand-in for ZBLibrary's Parameter (zuo.biao.library), which no Maven registry serves;
 * written from this app's calls.
 */
public class Parameter {

    public String key;
    public Object value;

    public Parameter(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
