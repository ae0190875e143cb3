/*
 * Immutable: the constructor sets all three values and only getters follow, so a changed item
 * needs a new instance.
 */
package quasabex.yixu.com.yizugong.bean;

/**
 * 列表项: 标题、说明和图标(drawable资源id)
 */
public class MessageBean {
    private String hint;
    private String content;
    private int id;

    public MessageBean(String hint, String content, int id) {
        this.hint = hint;
        this.content = content;
        this.id = id;
    }

    public String getHint() {
        return hint;
    }

    public String getContent() {
        return content;
    }

    public int getId() {
        return id;
    }
}
