/*
 * Builds the body of a register query from three hex string parts.
 */
package com.lorritor.develop.model;

/**
 * <p><b>Package:</b> com.lorritor.develop.model </p>
 * <p><b>Classname:</b> RequestDataModel </p>
 * <p><b>Description:</b> 查询包体：分组、起始寄存器、结束寄存器，均为十六进制字符串 </p>
 */
public class RequestDataModel {
    private String group;
    private String start;
    private String end;

    public RequestDataModel(String group, String start, String end) {
        this.group = group;
        this.start = start;
        this.end = end;
    }

    /**
     * 拼接成十六进制字符串，供DataUtil.hexToByteArray转换
     */
    @Override
    public String toString() {
        // Plain concatenation with no padding or separator: group 01, start 0010 and end 0020 give
        // 0100100020.
        return group + start + end;
    }
}
