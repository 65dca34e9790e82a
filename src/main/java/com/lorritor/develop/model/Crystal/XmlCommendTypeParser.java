/*
 * SAX handler that collects command definitions into a list and looks them up by type.
 * startElement builds a model from the first five attributes of each "commend" element, and
 * endElement appends it to the list. The single instance keeps its list across parses, so a lookup
 * sees every entry parsed so far.
 */
package com.lorritor.develop.model.Crystal;

import android.text.TextUtils;

import com.lorritor.develop.model.CommendTypeModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML解析通讯配置信息
 *
 */

public class XmlCommendTypeParser extends DefaultHandler {

    private List<CommendTypeModel> commendTypeModelList;
    private CommendTypeModel commendTypeModel;
    private static XmlCommendTypeParser instance;

    private XmlCommendTypeParser() {
        commendTypeModelList = new ArrayList<>();
    }

    /**
     * Created on the first call; every caller shares the same list.
     */
    public static XmlCommendTypeParser getInstance() {
        if (instance == null) {
            instance = new XmlCommendTypeParser();
        }
        return instance;
    }

    public CommendTypeModel getCommendTypeByType(String type) {
        CommendTypeModel commendTypeModelResult = null;
        // An empty type, or nothing parsed yet, returns null. When several entries share a type,
        // the first one parsed wins.
        if (TextUtils.isEmpty(type) || commendTypeModelList.size() <= 0) {
            return commendTypeModelResult;
        }
        for (CommendTypeModel commendTypeModel : commendTypeModelList) {
            if (type.equals(commendTypeModel.getType())) {
                commendTypeModelResult = commendTypeModel;
                break;
            }
        }
        return commendTypeModelResult;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (qName.equals("commend")) {
            commendTypeModel = new CommendTypeModel();
            // Attributes are read by position, so the XML must list them in the order id, type,
            // name, desc, action.
            commendTypeModel.setId(attributes.getValue(0));
            commendTypeModel.setType(attributes.getValue(1));
            commendTypeModel.setName(attributes.getValue(2));
            commendTypeModel.setDesc(attributes.getValue(3));
            commendTypeModel.setAction(attributes.getValue(4));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Only "commend" elements are stored; other tags are ignored.
        if (qName.equals("commend")) {
            commendTypeModelList.add(commendTypeModel);
        }
    }

}
