/*
 * One option in a multiple-choice list: an index, a display name and a selected flag, all set in
 * the constructor and changeable through setters.
 */
package quasabex.yixu.com.yizugong.bean;

public class MultipleChoiceData {
    private int index;
    /**
     * Spelled nmae, as are its getter and setter.
     */
    private String nmae;
    private boolean isSelected;

    public MultipleChoiceData(int index, String nmae, boolean isSelected) {
        this.index = index;
        this.nmae = nmae;
        this.isSelected = isSelected;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getNmae() {
        return nmae;
    }

    public void setNmae(String nmae) {
        this.nmae = nmae;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
