/*
 * Holds a fault entry: a module id, a short code, and either a text id or module content text. A
 * comparator orders entries by code.
 */
package com.lorritor.develop.model;

import java.io.Serializable;
import java.util.Comparator;

/**
 * @Description: 故障信息 model
 */
public class IssueModel implements Serializable{

    private String moduleId;
    private String moduleContent;
    private short code;
    private int textId;

    public IssueModel(){

    }

    /**
     * This constructor leaves moduleContent null; the content constructor below leaves textId at
     * 0.
     */
    public IssueModel(String moduleId, short code, int textId){
        this.moduleId = moduleId;
        this.code = code;
        this.textId = textId;
    }

    public IssueModel(String moduleId, short code, String moduleContent){
        this.moduleId = moduleId;
        this.code = code;
        this.moduleContent = moduleContent;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getModuleContent() {
        return moduleContent;
    }

    public void setModuleContent(String moduleContent) {
        this.moduleContent = moduleContent;
    }

    public short getCode() {
        return code;
    }

    public void setCode(short code) {
        this.code = code;
    }

    public int getTextId() {
        return textId;
    }

    public void setTextId(int textId) {
        this.textId = textId;
    }

    /**
     * Sorts by code in ascending order, comparing signed shorts, so code -1 comes before 5. Equal
     * codes compare as 0, which leaves their relative order to the sort.
     */
    public static class IssueModelComparator implements Comparator<IssueModel> {
        @Override
        public int compare(IssueModel one, IssueModel two) {
            return sort(one, two);
        }

        private int sort(IssueModel one, IssueModel two){
            short code1 = one.getCode();
            short code2 = two.getCode();

            if(code1 > code2){
                return 1;
            }else if(code2 > code1){
                return -1;
            }else{
                return 0;
            }
        }
    }
}
