package zuo.biao.library.base;

import java.io.Serializable;

/**
 * Stand-in for ZBLibrary's BaseModel (zuo.biao.library), which no Maven registry serves;
 * written from this app's calls.
 */
public abstract class BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    protected long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    protected abstract boolean isCorrect();
}
