/*
 * Holds one rule in a list: its title and description, whether it is selected, its tool number,
 * its database row id and the SavedRules entry it came from. Only getters, setters and a toString
 * are provided, with no checks on the values.
 */
package cyb.satheesh.filerenamer.renamer;

import cyb.satheesh.filerenamer.renamerdb.SavedRules;

public class RuleItem {
    private String title;
    private String description;
    /**
     * Starts as true, so a newly made item counts as selected until setSelected(false) is called.
     */
    private boolean isSelected=true;
    private int toolNo;
    /**
     * Stays 0 until setDBId is called.
     */
    private long DBId;
    private SavedRules savedRules;

    public long getDBId() {
        return DBId;
    }

    public String getDescription() {
        return description;
    }

    public SavedRules getSavedRules() {
        return savedRules;
    }

    public String getTitle() {
        return title;
    }

    public int getToolNo() {
        return toolNo;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setDBId(long DBId) {
        this.DBId = DBId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSavedRules(SavedRules savedRules) {
        this.savedRules = savedRules;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToolNo(int toolNo) {
        this.toolNo = toolNo;
    }

    @Override
    public String toString() {
        return "RuleItem{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", isSelected=" + isSelected +
                ", toolNo=" + toolNo +
                ", DBId=" + DBId +
                ", savedRules=" + savedRules +
                '}';
    }
}
