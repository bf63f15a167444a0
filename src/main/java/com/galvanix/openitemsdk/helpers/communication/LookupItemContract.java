package com.galvanix.openitemsdk.helpers.communication;

import android.util.Xml;

import com.galvanix.openitemsdk.helpers.JSONHelper;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One item of a server lookup group (purposes of visit, vehicle makes, time intervals, amenities):
 * its code, name, type and the extra values of its tag info XML
 * (e.g. {@code <TagInfo><Title>..</Title><Disclaimer>..</Disclaimer></TagInfo>}); kept in Realm.
 */
public class LookupItemContract extends RealmObject implements IDisplayItem {

    /** The tag info's title, shown as the description of a purpose of visit. */
    public static class TagInfo {
        public String title;
    }

    @PrimaryKey
    public String LookupItemID;
    public String GroupName;
    public String Code;
    public String Name;
    public String Type;
    public int SortOrder;
    public String TagInfoXml;

    public LookupItemContract() {
    }

    /** An item from the server's record. */
    public LookupItemContract(JSONObject json) {
        GroupName = JSONHelper.getString(json, "GroupName");
        Code = JSONHelper.getString(json, "Code");
        LookupItemID = GroupName + "/" + Code;
        Name = JSONHelper.getString(json, "Name");
        Type = JSONHelper.getString(json, "Type");
        SortOrder = json.optInt("SortOrder", 0);
        TagInfoXml = JSONHelper.getString(json, "TagInfoXml");
    }

    /** The tag info XML's elements by name, or null when the item has none. */
    public Map<String, String> getTagInfoXmlMap() {
        if (TagInfoXml == null || TagInfoXml.isEmpty()) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(TagInfoXml));
            String name = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    name = parser.getName();
                } else if (event == XmlPullParser.TEXT && name != null) {
                    map.put(name, parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    name = null;
                }
            }
        } catch (Exception e) {
            return map;
        }
        return map;
    }

    /** The tag info, or null when the item has none. */
    public TagInfo getTagInfo() {
        Map<String, String> map = getTagInfoXmlMap();
        if (map == null) {
            return null;
        }
        TagInfo info = new TagInfo();
        info.title = map.get("Title");
        return info;
    }

    @Override
    public String toString() {
        return Name;
    }

    //region IDisplayItem
    @Override
    public String _id() {
        return Code;
    }

    @Override
    public String _displaySelect() {
        return Name;
    }

    @Override
    public String _display() {
        return Name;
    }

    @Override
    public void _set_display(String display) {
    }

    @Override
    public int compareTo(IDisplayItem other) {
        return String.valueOf(Name).compareTo(String.valueOf(other._display()));
    }
    //endregion

    //region REALM MAGIC
    public String realmGet$GroupName() {
        return GroupName;
    }

    public String realmGet$Code() {
        return Code;
    }

    public String realmGet$Name() {
        return Name;
    }

    public String realmGet$Type() {
        return Type;
    }
    //endregion
}
