/*
 * Turns server JSON responses into the app's model objects and dropdown lists, and every public
 * method reads the array under the "result" key. getBaseModel is the central path: it switches on
 * each record's "type", lets a private builder fill the type-specific fields, then sets the shared
 * fields, video flags and images on whatever came back. getChildren relies on getChildObject in
 * the same way. The methods share no state. On a JSONException, getBaseModel and getMessageModel
 * return an empty list, getChildren returns null, and the remaining list builders return whatever
 * they collected before the failure.
 */
package nl.talbenix.tjuna.groeigids.utils;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.listadapters.Item;
import nl.talbenix.tjuna.groeigids.models.BaseModel;
import nl.talbenix.tjuna.groeigids.models.Child;
import nl.talbenix.tjuna.groeigids.models.Childdisease;
import nl.talbenix.tjuna.groeigids.models.Image;
import nl.talbenix.tjuna.groeigids.models.Measurement;
import nl.talbenix.tjuna.groeigids.models.Message;
import nl.talbenix.tjuna.groeigids.models.Milestone;
import nl.talbenix.tjuna.groeigids.models.Story;
import nl.talbenix.tjuna.groeigids.models.Teeth;
import nl.talbenix.tjuna.groeigids.models.Vaccin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONMultiplexer {

    /**
     * Collects the "name" of each record and skips records whose name is missing or JSON null; a
     * malformed record stops the loop and returns the names gathered so far.
     */
    public static ArrayList<String> getAllDiseases(JSONObject JObject) {
        ArrayList<String> retList = new ArrayList<String>();
        try {
            JSONArray jsonArray = JObject.getJSONArray("result");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject JSONObj = jsonArray.getJSONObject(i);
                if (!JSONObj.has("name") || JSONObj.isNull("name"))
                    continue;
                retList.add(JSONObj.getString("name"));
            }
        } catch (JSONException e) {
        }
        return retList;
    }

    /**
     * Builds one model per timeline record. Null input gives an empty list. A JSONException
     * anywhere, including a missing entry_id, type, child_age, date or pregnancy key, discards the
     * whole list and returns it empty. "type", "has_video" and "child_id" go through
     * Integer.parseInt, whose NumberFormatException is not caught here and reaches the caller.
     */
    public static ArrayList<BaseModel> getBaseModel(JSONObject JObject) {

        if (JObject == null)
            return new ArrayList<BaseModel>();
        ArrayList<BaseModel> retList = null;
        JSONObject jsonRecord;
        try {
            retList = new ArrayList<BaseModel>();
            JSONArray jsonArray = JObject.getJSONArray("result");

            for (int i = 0; i < jsonArray.length(); i++) {

                jsonRecord = jsonArray.getJSONObject(i);
                // Unknown types keep a plain BaseModel
                BaseModel baseModel = new BaseModel();
                // getString also turns a numeric JSON value into text, so a type sent as a number
                // or as a numeric string parses the same; the case labels must be compile-time
                // constants from Prefs.Types.
                switch (Integer.parseInt(jsonRecord.getString("type"))) {
                    case Prefs.Types.MEASUREMENT:
                        baseModel = getMeasurement(jsonRecord);
                        break;
                    case Prefs.Types.EVENT:
                        baseModel = getStory(jsonRecord);
                        break;
                    case Prefs.Types.MILESTONE:
                        baseModel = getMilestone(jsonRecord);
                        // On a JSON null, Android's getString returns the text "null", so this
                        // test catches both a null and a literal "null" and falls back to type id
                        // "1"; a missing milestone_id key throws and empties the whole result.
                        if (jsonRecord.getString("milestone_id").equals("null")) {
                            ((Milestone) baseModel).setTypeID("1");
                        } else {
                            ((Milestone) baseModel).setTypeID(jsonRecord.getString("milestone_id"));
                        }
                        break;
                    case Prefs.Types.TOOTH:
                        baseModel = getTeeth(jsonRecord);
                        break;
                    case Prefs.Types.VACCIN:
                        baseModel = getVaccin(jsonRecord);
                        break;
                    case Prefs.Types.DISEASE:
                        baseModel = getChilddisease(jsonRecord);
                        break;
                    default:
                        break;
                }
                // These shared fields are set after the switch, so they land on the subclass
                // instance as well as on the plain BaseModel fallback; each of these keys is
                // required.
                baseModel.setEntry_id(jsonRecord.getString("entry_id"));
                baseModel.setType(jsonRecord.getString("type"));
                baseModel.setChildAge(jsonRecord.getString("child_age"));
                baseModel.setDate(jsonRecord.getString("date"));
                // Pregnancy is true only when the field reads "1"; "0", a JSON null (read as
                // "null") or anything else gives false.
                baseModel.setPregnancy(jsonRecord.getString("pregnancy")
                        .equalsIgnoreCase("1") ? true : false);
                // Horizontal is the default, and it is cleared only when a video object gives a
                // horizontal value other than 1, so records without video stay horizontal.
                baseModel.setVideoHorizontal(true);
                if (jsonRecord.has("has_video")
                        && !jsonRecord.isNull("has_video")) {

                    Integer hasVideo = Integer.parseInt(jsonRecord
                            .getString("has_video"));

                    // Video and images are exclusive here: images are read only when has_video is
                    // present and not 1, so a record with no has_video key never gets its images
                    // attached.
                    if (hasVideo == 1) {
                        baseModel.setHasVideo(true);
                        if (jsonRecord.has("video")
                                && !jsonRecord.isNull("video")) {
                            JSONObject videoObj = jsonRecord
                                    .getJSONObject("video");
                            if (videoObj.has("horizontal")
                                    && !videoObj.isNull("horizontal")) {
                                Integer vidHoriz = Integer.parseInt(videoObj
                                        .getString("horizontal"));
                                if (vidHoriz != 1) {
                                    baseModel.setVideoHorizontal(false);
                                }
                            }
                        }
                    } else {
                        // has_images is checked only for presence, not for its value; the images
                        // array decides how many Image objects are added, and each one needs
                        // entry_image_id, favorite, url and an integer horizontal.
                        if (jsonRecord.has("has_images")
                                && !jsonRecord.isNull("has_images")
                                && jsonRecord.has("images")
                                && !jsonRecord.isNull("images")) {
                            JSONArray images = jsonRecord
                                    .getJSONArray("images");
                            for (int j = 0; j < images.length(); j++) {
                                Image image = new Image();
                                JSONObject jsonImage = images.getJSONObject(j);
                                image.setId(jsonImage
                                        .getString("entry_image_id"));
                                image.setFavorite(jsonImage
                                        .getString("favorite"));
                                image.setUrl(jsonImage.getString("url"));
                                image.setHorizontal(jsonImage
                                        .getInt("horizontal"));
                                baseModel.addImage(image);
                            }
                        }
                    }

                }

                // child_id is optional; when it is absent or null the model keeps its default
                // child id.
                if (jsonRecord.has("child_id")
                        && !jsonRecord.isNull("child_id"))
                    baseModel.setChildId(Integer.parseInt(jsonRecord
                            .getString("child_id")));

                retList.add(baseModel);
            }
        } catch (JSONException e) {
            retList = new ArrayList<BaseModel>();
            e.printStackTrace();
        }
        return retList;
    }

    /**
     * Maps each record to a Message. notification_id and child_id become -1 when they are JSON
     * null, but every key must be present and the numeric ones must convert to int, or the
     * JSONException returns an empty list.
     */
    public static ArrayList<Message> getMessageModel(JSONObject JObject) {
        if (JObject == null)
            return new ArrayList<Message>();
        ArrayList<Message> retList = null;
        JSONObject jsonRecord;
        try {
            retList = new ArrayList<Message>();
            JSONArray jsonArray = JObject.getJSONArray("result");

            for (int i = 0; i < jsonArray.length(); i++) {
                jsonRecord = jsonArray.getJSONObject(i);
                Message message = new Message();
                // getInt also accepts numeric strings, so "12" and 12 both give 12; the "null"
                // test must run first because getInt on a JSON null throws.
                Integer not_id = jsonRecord.getString("notification_id").equals("null") ? -1 : jsonRecord.getInt("notification_id");
                Integer child_id = jsonRecord.getString("child_id").equals("null") ? -1 : jsonRecord.getInt("child_id");
                message.setNotificationId(not_id);
                message.setChildId(child_id);
                message.setMessageParentId(jsonRecord.getInt("message_parent_id"));
                message.setMessageId(jsonRecord.getInt("message_id"));
                message.setTitle(jsonRecord.getString("title"));
                message.setBody(jsonRecord.getString("body"));
                message.setSentDate(jsonRecord.getString("sent_date"));
                message.setRead(jsonRecord.getInt("read"));
                message.setShare(jsonRecord.getInt("share_enabled"));
                retList.add(message);
            }
            // The list is reversed after parsing, so records received as [A, B, C] are returned as
            // [C, B, A].
            Collections.reverse(retList);
        } catch (JSONException e) {
            retList = new ArrayList<Message>();
            e.printStackTrace();
        }
        return retList;
    }

    /**
     * isNull is true for both missing keys and JSON null, so absent fields keep the model's
     * defaults; the disease name is read from "ziekte".
     */
    private static Childdisease getChilddisease(JSONObject JsonRecord) {
        Childdisease childdisease = new Childdisease();
        try {
            if (!JsonRecord.isNull("ziekte"))
                childdisease.setDisease(JsonRecord.getString("ziekte"));
            if (!JsonRecord.isNull("remark"))
                childdisease.setRemark(JsonRecord.getString("remark"));
            if (!JsonRecord.isNull("date_out"))
                childdisease.setDateOut(JsonRecord.getString("date_out"));
        } catch (JSONException e) {
        }
        return childdisease;
    }

    /**
     * Builds one Child. If a JSONException occurs before the object is created (a missing name, or
     * a missing pregnancy while the name is empty), the result is null. Later failures return the
     * Child filled up to that point, and getChildren stores it as it is.
     */
    private static Child getChildObject(Context context, JSONObject json) {

        Child childObj = null;
        try {

            String title = JSONMultiplexer.toUTF8(json.getString("name"));
            // An empty name on a pregnancy record ("pregnancy" is "1") is replaced by the
            // localized pregnancy title from resources; other empty names stay empty.
            if (title == null || title.length() == 0) {
                if (json.getString("pregnancy").equalsIgnoreCase("1"))
                    title = context.getString(R.string.title_pregnancy);
            }
            childObj = new Child();
            childObj.setId(Integer.parseInt(json.getString("child_id")));
            childObj.setName(title);
            childObj.setChildAge(json.getString("child_age"));
            childObj.setNickName(json.getString("nickname"));
            childObj.setBirthDate(json.getString("birth_date"));
            // Gender "0" means male and pregnancy "0" means born; any other value, including
            // "null", sets the flag to false.
            childObj.isMale(json.getString("gender").equalsIgnoreCase("0"));
            childObj.setRemark(json.getString("remark"));
            childObj.isBorn(json.getString("pregnancy").equalsIgnoreCase("0"));
            childObj.isDeceased(json.getString("deceased").equalsIgnoreCase("1"));
            childObj.setPregnancy_start(json.getString("pregnancy_start"));
            childObj.setBirthDate_estimate(json.getString("birth_date_estimate"));
            if (json.has("profile_photo")
                    && !json.isNull("profile_photo")) {
                childObj.setProfile_picture(json.getString("profile_photo"));
            }
            if (json.has("cover_photo")
                    && !json.isNull("cover_photo")) {
                childObj.setCover_picture(json.getString("cover_photo"));
            }
            // These optional fields start as null, except birth_time, which defaults to "0000"
            // when the server sends none; each is overwritten only when its key exists and is not
            // JSON null.
            String birth_place = null, birth_time = "0000", mother_name = null, mother_firstname = null, parent2_firstname = null, mother_middlename = null, mother_lastname = null, parent1_length = null, parent2_name = null, parent2_middlename = null, parent2_lastname = null, parent2_length = null, zipcode = null, zipcode2 = null, address = null, city = null;

            if (!json.isNull("birth_place")) {
                birth_place = json.getString("birth_place");
            }
            if (!json.isNull("birth_time")) {
                birth_time = json.getString("birth_time");
            }
            if (!json.isNull("mother_name")) {
                mother_name = json.getString("mother_name");
            }
            if (!json.isNull("parent1_first_name")) {
                mother_firstname = json.getString("parent1_first_name");
            }
            if (!json.isNull("parent1_middle_name")) {
                mother_middlename = json.getString("parent1_middle_name");
            }
            if (!json.isNull("parent1_last_name")) {
                mother_lastname = json.getString("parent1_last_name");
            }
            if (!json.isNull("parent1_length")) {
                parent1_length = json.getString("parent1_length");
            }
            if (!json.isNull("parent2_name")) {
                parent2_name = json.getString("parent2_name");
            }
            if (!json.isNull("parent2_first_name")) {
                parent2_firstname = json.getString("parent2_first_name");
            }
            if (!json.isNull("parent2_middle_name")) {
                parent2_middlename = json.getString("parent2_middle_name");
            }
            if (!json.isNull("parent2_last_name")) {
                parent2_lastname = json.getString("parent2_last_name");
            }
            if (!json.isNull("parent2_length")) {
                parent2_length = json.getString("parent2_length");
            }
            if (!json.isNull("zip_code")) {
                zipcode = json.getString("zip_code");
            }
            if (!json.isNull("zip_code2")) {
                zipcode2 = json.getString("zip_code2");
            }
            if (!json.isNull("address_line")) {
                address = json.getString("address_line");
            }
            if (!json.isNull("city")) {
                city = json.getString("city");
            }
            // Unlike the fields above, eye_color and hair_color are required: if either is
            // missing, the JSONException skips every setter after it.
            childObj.setEyeColor(json.getString("eye_color"));
            childObj.setHairColor(json.getString("hair_color"));
            childObj.setBirthPlace(birth_place);
            childObj.setBirthTime(birth_time);

            if (json.has("blood_type")
                    && !json.isNull("blood_type")) {
                childObj.setBloodType(json.getString("blood_type"));
            }
            childObj.setMotherName(mother_name);
            childObj.setMotherFirstName(mother_firstname);
            childObj.setMotherMiddleName(mother_middlename);
            childObj.setMotherLastName(mother_lastname);
            childObj.setParent1Length(parent1_length);
            childObj.setParent2(parent2_name);
            childObj.setParent2FirstName(parent2_firstname);
            childObj.setParent2MiddleName(parent2_middlename);
            childObj.setParent2LastName(parent2_lastname);
            childObj.setParent2Length(parent2_length);
            childObj.setZip_code(zipcode);
            childObj.setZip_code2(zipcode2);
            childObj.setAddress(address);
            childObj.setCity(city);

        } catch (JSONException e) {

            e.printStackTrace();
        }

        return childObj;

    }

    /**
     * Returns null both for null input and when "result" cannot be read, rather than an empty
     * list, so callers must check for null; individual entries can also be null when
     * getChildObject fails early.
     */
    public static ArrayList<Child> getChildren(Context context, JSONObject JObject) {

        if (JObject == null)
            return null;
        ArrayList<Child> retList = null;
        JSONObject jsonRecord;
        try {
            retList = new ArrayList<Child>();
            JSONArray jsonArray = JObject.getJSONArray("result");
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonRecord = jsonArray.getJSONObject(i);
                Child child = getChildObject(context, jsonRecord);
                retList.add(child);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            retList = null;
        }

        return retList;
    }

    /**
     * Each dropdown entry keeps the sickness id in the disease field and the label in name; a
     * malformed record ends the list at that point.
     */
    public static ArrayList<Childdisease> getDiseaseDropdownList(
            JSONObject JObject) {

        JSONObject jsonRecord = null;
        Childdisease childdisease = null;
        ArrayList<Childdisease> retList = new ArrayList<Childdisease>();

        try {
            JSONArray jsonArray = JObject.getJSONArray("result");
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonRecord = jsonArray.getJSONObject(i);
                childdisease = new Childdisease();
                childdisease.setDisease(jsonRecord.getString("sickness_id"));
                childdisease.setName(jsonRecord.getString("name"));
                retList.add(childdisease);
            }
        } catch (JSONException e) {
        }

        return retList;
    }

    /**
     * Works like getAllDiseases for any key. For keyValue "name" and records [{name:"A"}, {id:1},
     * {name:null}] it returns ["A"], because missing and null values are skipped.
     */
    public static ArrayList<String> getDropdownList(JSONObject JObject,
                                                    String keyValue) {
        ArrayList<String> retList = new ArrayList<String>();

        try {
            JSONArray jsonArray = JObject.getJSONArray("result");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject JSONObj = jsonArray.getJSONObject(i);
                if (!JSONObj.has(keyValue) || JSONObj.isNull(keyValue))
                    continue;
                retList.add(JSONObj.getString(keyValue));
            }
        } catch (JSONException e) {
        }
        return retList;
    }

    /**
     * Weight and length are kept as the strings the server sends, with no numeric conversion.
     */
    private static Measurement getMeasurement(JSONObject JsonRecord) {
        Measurement mes = new Measurement();
        try {
            if (!JsonRecord.isNull("remark"))
                mes.setRemark(JsonRecord.getString("remark"));
            if (!JsonRecord.isNull("weight"))
                mes.setWeight(JsonRecord.getString("weight"));
            if (!JsonRecord.isNull("length"))
                mes.setLength(JsonRecord.getString("length"));
        } catch (JSONException e) {
        }
        return mes;
    }

    /**
     * Only the remark and the milestone title are read here; getBaseModel sets the milestone type
     * id separately from milestone_id.
     */
    private static Milestone getMilestone(JSONObject JsonRecord) {
        Milestone ms = new Milestone();
        try {
            if (!JsonRecord.isNull("remark"))
                ms.setRemark(JsonRecord.getString("remark"));
            if (!JsonRecord.isNull("title"))
                ms.setMilestone(JsonRecord.getString("title"));
        } catch (JSONException e) {
        }
        return ms;
    }

    /**
     * The milestone id is stored through setMilestone, the same setter getMilestone uses for a
     * title, so in these entries that field holds the id.
     */
    public static ArrayList<Milestone> getMilestoneDropdownList(
            JSONObject jObject) {

        JSONObject jsonRecord = null;
        Milestone milestone = null;
        ArrayList<Milestone> retList = new ArrayList<Milestone>();

        try {
            JSONArray jsonArray = jObject.getJSONArray("result");
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonRecord = jsonArray.getJSONObject(i);
                milestone = new Milestone();
                milestone.setMilestone(jsonRecord.getString("milestone_id"));
                milestone.setName(jsonRecord.getString("name"));
                retList.add(milestone);
            }
        } catch (JSONException e) {
        }
        return retList;
    }

    /**
     * Groups milestones by their group "title" in an insertion-ordered map, so groups keep the
     * server's order; a later group with the same title replaces the earlier list.
     */
    public static Map<String, List<Item>> getMilestoneExpandableDropdownList(
            JSONObject jObject) {
        Map<String, List<Item>> optionItem = new LinkedHashMap<String, List<Item>>();
        JSONObject jsonRecord = null;
        try {
            JSONArray jsonArray = jObject.getJSONArray("result");
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonRecord = jsonArray.getJSONObject(i);
                String groupId = jsonRecord.getString("title");
                // The inner try makes a failing group skip only itself. The map entry is put only
                // after every item is built, so one bad item drops its whole group while the other
                // groups continue.
                try {
                    JSONArray contents = jsonRecord.getJSONArray("contents");
                    Item[] item = new Item[contents.length()];
                    for (int j = 0; j < contents.length(); j++) {
                        // jsonRecord is reused for the item here; the group title has already been
                        // read, so the outer record is no longer needed.
                        jsonRecord = contents.getJSONObject(j);
                        Milestone milestone = new Milestone();
                        milestone
                                .setMilestone(jsonRecord.getString("milestone_id"));
                        milestone.setName(jsonRecord.getString("name"));
                        // milestone_id is read as an int for the Item, so a non-numeric id throws
                        // and drops the group.
                        item[j] = new Item(jsonRecord.getString("name"), jsonRecord.getInt("milestone_id")
                                , jsonRecord.getString("description"), jsonRecord.getString("checked"));
                    }
                    List<Item> childItems = loadChild(item);
                    optionItem.put(groupId, childItems);
                } catch (JSONException e) {
                }
            }
        } catch (JSONException e) {
        }
        return optionItem;

    }

    /**
     * Returns the group titles in server order. This list keeps duplicate titles and groups whose
     * contents failed to parse, so it can be longer than the key set of
     * getMilestoneExpandableDropdownList for the same response.
     */
    public static List<String> createMilestoneGroupList(JSONObject jsonObject) {
        JSONObject jsonRecord = null;
        List<String> header = new ArrayList<>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonRecord = jsonArray.getJSONObject(i);
                header.add(jsonRecord.getString("title"));
            }
        } catch (JSONException e) {
        }
        return header;
    }


    /**
     * The story title comes from "remark_title", not from "title".
     */
    private static Story getStory(JSONObject JsonRecord) {
        Story story = new Story();
        try {
            if (!JsonRecord.isNull("remark"))
                story.setRemark(JsonRecord.getString("remark"));
            if (!JsonRecord.isNull("remark_title"))
                story.setTitle(JsonRecord.getString("remark_title"));
        } catch (JSONException e) {
        }
        return story;
    }

    /**
     * The tooth event text is read from the "event" key.
     */
    private static Teeth getTeeth(JSONObject JsonRecord) {
        Teeth teeth = new Teeth();
        try {
            if (!JsonRecord.isNull("tooth"))
                teeth.setTooth(JsonRecord.getString("tooth"));
            if (!JsonRecord.isNull("event"))
                teeth.setToothEvent(JsonRecord.getString("event"));
            if (!JsonRecord.isNull("remark"))
                teeth.setRemark(JsonRecord.getString("remark"));
        } catch (JSONException e) {
        }
        return teeth;
    }

    /**
     * Dropdown entries put the tooth label in the description field and tooth_id in the tooth
     * field.
     */
    public static ArrayList<Teeth> getTeethDropdownList(JSONObject JObject) {
        JSONObject jsonRecord = null;
        Teeth teeth = null;
        ArrayList<Teeth> retList = new ArrayList<Teeth>();
        try {
            JSONArray jsonArray = JObject.getJSONArray("result");
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonRecord = jsonArray.getJSONObject(i);
                teeth = new Teeth();
                teeth.setToothDescription(jsonRecord.getString("name"));
                teeth.setTooth(jsonRecord.getString("tooth_id"));
                retList.add(teeth);
            }
        } catch (JSONException e) {
        }
        return retList;
    }

    /**
     * Absent or null fields leave the vaccine's defaults in place.
     */
    private static Vaccin getVaccin(JSONObject JsonRecord) {
        Vaccin vaccin = new Vaccin();
        try {
            if (!JsonRecord.isNull("vaccin"))
                vaccin.setVaccin(JsonRecord.getString("vaccin"));
            if (!JsonRecord.isNull("remark"))
                vaccin.setRemark(JsonRecord.getString("remark"));
        } catch (JSONException e) {
        }
        return vaccin;
    }

    /**
     * The vaccine id goes into the vaccin field and the label into name.
     */
    public static ArrayList<Vaccin> getVaccinDropdownList(JSONObject JObject) {

        JSONObject jsonRecord = null;
        Vaccin vaccin = null;
        ArrayList<Vaccin> retList = new ArrayList<Vaccin>();
        try {
            JSONArray jsonArray = JObject.getJSONArray("result");
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonRecord = jsonArray.getJSONObject(i);
                vaccin = new Vaccin();
                vaccin.setVaccin(jsonRecord.getString("vaccin_id"));
                vaccin.setName(jsonRecord.getString("name"));
                retList.add(vaccin);
            }
        } catch (JSONException e) {
        }
        return retList;
    }

    /**
     * Copies the array into a new list in the same order; it is called only after every slot has
     * been filled, so no entry is null.
     */
    private static List<Item> loadChild(Item[] items) {
        List<Item> childItems = new ArrayList<Item>();
        for (Item item : items)
            childItems.add(item);
        return childItems;
    }

    /**
     * Encodes the text as UTF-8 and decodes it again; for well-formed text the result equals the
     * input. Every Java platform must support UTF-8, so the catch path is not expected, and if it
     * ran the text would be returned unchanged. A null text throws NullPointerException, which is
     * not caught.
     */
    public static String toUTF8(String text) {
        String value = text;
        try {
            byte[] utf8Bytes = text.getBytes("UTF-8");
            text = new String(utf8Bytes, "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            System.out.println(value);
        }
        return text;
    }
}
