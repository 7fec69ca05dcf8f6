/*
 * Converts JSON reply strings from the server into the fields of caller-supplied response and
 * model objects, with one overloaded static parse method per reply type plus a few named variants.
 * Each method builds an org.json JSONObject from the string, copies the top-level result code into
 * the response, and usually walks the expected objects and arrays only when that code is 0,
 * creating model objects and filling lists in source order. Missing keys mostly fall back to the
 * opt* defaults, 0 for numbers and empty text for strings, so absent data gives blank fields
 * rather than failures. Methods report ERR_SUCCESS or ERR_EXCEPTION, except parseOrderMusic, which
 * returns 1 or 0. A JSONException is printed and turned into ERR_EXCEPTION, and the class keeps no
 * state between calls.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.AchievementInfo;
import com.torrono.imusic.kalaok.model.AdRecommendInfo;
import com.torrono.imusic.kalaok.model.AppMultMessageUnit;
import com.torrono.imusic.kalaok.model.BoundInfo;
import com.torrono.imusic.kalaok.model.ChallengeInfo;
import com.torrono.imusic.kalaok.model.ChristmasElement;
import com.torrono.imusic.kalaok.model.ChristmasElementList;
import com.torrono.imusic.kalaok.model.ChristmasInfo;
import com.torrono.imusic.kalaok.model.CommentInfo;
import com.torrono.imusic.kalaok.model.CommentTrendsInfo;
import com.torrono.imusic.kalaok.model.DailyStarInfo;
import com.torrono.imusic.kalaok.model.DailyStarLogoInfo;
import com.torrono.imusic.kalaok.model.EncourageInfo;
import com.torrono.imusic.kalaok.model.FindSoundTeacherInfo;
import com.torrono.imusic.kalaok.model.FindSoundTeacherRemarkInfo;
import com.torrono.imusic.kalaok.model.HomeRecommendInfo;
import com.torrono.imusic.kalaok.model.HomeSubjectInfo;
import com.torrono.imusic.kalaok.model.HomeTagInfo;
import com.torrono.imusic.kalaok.model.HotAuthorInfo;
import com.torrono.imusic.kalaok.model.HotWorksInfo;
import com.torrono.imusic.kalaok.model.MVWorksInfo;
import com.torrono.imusic.kalaok.model.MainBoardInfo;
import com.torrono.imusic.kalaok.model.MessageInfo;
import com.torrono.imusic.kalaok.model.MobileRecommendInfo;
import com.torrono.imusic.kalaok.model.Mp3RecommendInfo;
import com.torrono.imusic.kalaok.model.MusicSpellBriefInfo;
import com.torrono.imusic.kalaok.model.MvRecommendInfo;
import com.torrono.imusic.kalaok.model.N_WorksInfo;
import com.torrono.imusic.kalaok.model.NotifyUnit;
import com.torrono.imusic.kalaok.model.OnlineUser;
import com.torrono.imusic.kalaok.model.PageResponse;
import com.torrono.imusic.kalaok.model.PersonAllInfo;
import com.torrono.imusic.kalaok.model.PhoneImsiData;
import com.torrono.imusic.kalaok.model.PhoneUser;
import com.torrono.imusic.kalaok.model.PictureInfo;
import com.torrono.imusic.kalaok.model.PlayerInfo;
import com.torrono.imusic.kalaok.model.PlayingActInfo;
import com.torrono.imusic.kalaok.model.PopularizeActZoonInfo;
import com.torrono.imusic.kalaok.model.PopularizeHomeZoonInfo;
import com.torrono.imusic.kalaok.model.PopularizeInfo;
import com.torrono.imusic.kalaok.model.PopularizeUploadInfo;
import com.torrono.imusic.kalaok.model.PopularizeUserInfo;
import com.torrono.imusic.kalaok.model.PopularizeWorksInfo;
import com.torrono.imusic.kalaok.model.QueryTrendsNoReadCountPResponsePacakge;
import com.torrono.imusic.kalaok.model.ReplyCommentInfo;
import com.torrono.imusic.kalaok.model.ResponseMessageInfo;
import com.torrono.imusic.kalaok.model.SearchKeyInfo;
import com.torrono.imusic.kalaok.model.SignUpInfo;
import com.torrono.imusic.kalaok.model.SingerInfo;
import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.model.SpecialRecommendInfo;
import com.torrono.imusic.kalaok.model.SpellSearchResult;
import com.torrono.imusic.kalaok.model.TopicClassInfo;
import com.torrono.imusic.kalaok.model.TopicClassNode;
import com.torrono.imusic.kalaok.model.TopicInfo;
import com.torrono.imusic.kalaok.model.TopicMediacode;
import com.torrono.imusic.kalaok.model.UploadActInfo;
import com.torrono.imusic.kalaok.model.UploadGroupInfo;
import com.torrono.imusic.kalaok.model.UploadZoonInfo;
import com.torrono.imusic.kalaok.model.UserBoardInfo;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.model.UserRecommendInfo;
import com.torrono.imusic.kalaok.model.VersionInfo;
import com.torrono.imusic.kalaok.model.WorksDetail;
import com.torrono.imusic.kalaok.model.WorksInfo;
import com.torrono.imusic.kalaok.model.WorksRecommendInfo;
import com.torrono.imusic.kalaok.model.WorksTrendsInfo;
import com.torrono.imusic.kalaok.util.BoardLogo;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.WorksType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overload resolution on the static type of the response argument picks the routine, so a subclass
 * reference typed as its parent reaches the parent's routine; several short methods below rely on
 * this to share one layout.
 */
public class JSONParser {

    /**
     * Key names read by many parse methods; other methods spell the same keys inline, so renaming
     * a server key can need edits both here and in literals further down.
     */
    public static final String      FIELD_RESULT                      = "result";
    public static final String      FIELD_USER_INFO                   = "user_info";
    public static final String      FIELD_PLAYER_INFO                 = "player_info";
    public static final String      FIELD_USER_ID_LIST                = "user_id_list";
    public static final String      FIELD_COMMENT_LIST                = "comment_list";
    public static final String      FIELD_USER_ID                     = "user_id";
    public static final String      FIELD_USER_NAME                   = "user_name";
    public static final String      FIELD_USER_PWD                    = "user_pwd";
    public static final String      FIELD_NICK_NAME                   = "nick_name";
    public static final String      FIELD_SEX                         = "sex";
    public static final String      FIELD_BIRTH_DATE                  = "birth_date";
    public static final String      FIELD_LOCAL_CITY                  = "local_city";
    public static final String      FIELD_SIGN_TEXT                   = "sign_text";
    public static final String      FIELD_LOGO                        = "logo";
    public static final String      FIELD_PRIVATE_DIR                 = "private_dir";

    public static final String      FIELD_ENCOURAGE_LIST              = "encourage_list";
    public static final String      FIELD_ENCOURAGE_TYPE              = "encourage_type";
    public static final String      FIELD_ENCOURAGE_COUNT             = "encourage_count";
    public static final String      FIELD_ACHIEVE_LIST                = "achieve_list";
    public static final String      FIELD_FOLLOW_COUNT                = "follow_count";
    public static final String      FIELD_FANS_COUNT                  = "fans_count";

    /**
     * Paging keys copied into PageResponse or flat page fields by the list parses; a few replies
     * take the page count from other keys such as topic_count instead.
     */
    public static final String      FIELD_PAGE_CODE                   = "page_code";
    public static final String      FIELD_PAGE_COUNT                  = "page_count";
    public static final String      FIELD_PAGE_ROW                    = "page_row";
    public static final String      FIELD_TIME_STAMP                  = "time_stamp";
    public static final String      FIELD_WORKS_MEDIA_URL             = "works_media_url";
    public static final String      FIELD_WORKS_INFO_LIST             = "works_info_list";
    public static final String      FIELD_COMMEND_INFO                = "comment_info";

    public static final String      FIELD_LAUNCHER_USER_ID            = "launcher_user_id";
    public static final String      FIELD_LAUNCHER_WORKS_ID           = "launcher_works_id";
    public static final String      FIELD_LAUNCHER_VOTE_COUNT         = "launcher_vote_count";
    public static final String      FIELD_OPPONENT_WORKS_ID           = "opponent_works_id";
    public static final String      FIELD_OPPONENT_VOTE_COUNT         = "opponent_vote_count";
    public static final String      FIELD_WORKS_INFO                  = "works_info";
    public static final String      FIELD_WORKS_NAME                  = "works_name";

    public static final String      FIELD_K_MONEY                     = "k_money";
    public static final String      FIELD_GRADE_NAME                  = "grade_name";

    public static final String      FIELD_MY_ACHIEVE_COUNT            = "my_achieve_count";
    public static final String      FIELD_LOCAL_WORKS_ID              = "local_works_id";

    public static final String      FIELD_MY_WORKS_COUNT              = "my_works_count";
    public static final String      FIELD_LISTEN_COUNT                = "listen_count";
    public static final String      FIELD_PICTURE_LIST                = "picture_list";
    public static final String      FIELD_PICTURE_URL                 = "picture_url";
    public static final String      FIELD_PICTURE_ID                  = "picture_id";
    public static final String      FIELD_EXP_VAL                     = "exp_val";
    public static final String      FIELD_CHALLENGE_ID                = "challenge_id";

    public static final String      FIELD_QUERY_USER_ID               = "query_user_id";

    public static final String      FIELD_CHALLENGE_NAME              = "challenge_name";
    public static final String      FIELD_CHALLENGE_INFO              = "challenge_info";
    public static final String      FIELD_IS_OPEN                     = "is_open";
    public static final String      FIELD_WORKS_ID                    = "works_id";
    public static final String      FIELD_COMMENT_TEXT                = "comment_text";
    public static final String      FIELD_COMMENT_ID                  = "comment_id";
    public static final String      FIELD_REPLY_LIST                  = "reply_list";
    public static final String      FIELD_REPLY_ID                    = "reply_id";
    public static final String      FIELD_REPLY_TEXT                  = "reply_text";
    public static final String      FIELD_TOPIC_CLASS_NODE_LIST       = "topic_class_node_list";
    public static final String      FIELD_TOPIC_CLASS_TITLE           = "topic_class_title";
    public static final String      FIELD_TOPIC_CLASS                 = "topic_class";
    public static final String      FIELD_TOPIC_INFO_LIST             = "topic_info_list";
    public static final String      FIELD_TOPIC_CLASS_LIST            = "topic_class_list";
    public static final String      FIELD_CHALLENGE_LIST              = "challenge_list";

    /**
     * The two status codes returned by every parse method except parseOrderMusic; they describe
     * the parse outcome, while the server's own code is kept separately in the response's result
     * field.
     */
    public static final int         ERR_SUCCESS                       = 0;
    public static final int         ERR_EXCEPTION                     = 255;

    /**
     * Instances carry no fields; every routine is static and needs no setup call first.
     */
    public JSONParser() {
    }

    /**
     * Splits a batched reply into AppMultMessageUnit entries, each holding a command number, a URL
     * and the body of one sub-reply kept as unparsed text.
     */
    public static int parse(String str, AppMultCmdResponsePackage cmdResponsePackage) {
        try {
            JSONObject json = new JSONObject(str);
            JSONArray jsonArray = null;
            JSONObject jsonObject = null;

            // optInt yields 0 when result is absent, so a reply without a result key counts as
            // success here and in every other overload that tests for 0.
            cmdResponsePackage.result = json.optInt(FIELD_RESULT);
            if (cmdResponsePackage.result == 0) {
                // A missing multi_response_list leaves cmdList unset and still returns
                // ERR_SUCCESS, so callers must allow for a null list.
                jsonArray = json.optJSONArray("multi_response_list");
                if (jsonArray != null) {
                    cmdResponsePackage.cmdList = new ArrayList<AppMultMessageUnit>();
                    int size = jsonArray.length();
                    for (int i = 0; i < size; i++) {
                        AppMultMessageUnit unit = new AppMultMessageUnit();
                        jsonObject = jsonArray.optJSONObject(i);
                        // Non-object elements are skipped, so cmdList can be shorter than the
                        // array; for example [ {cmd 1}, 5, {cmd 2} ] yields two units, cmd 1 then
                        // cmd 2.
                        if (jsonObject != null) {
                            unit.cmd = jsonObject.optInt("cmd");
                            unit.cmdUrl = jsonObject.optString("url");
                            unit.body = jsonObject.optString("body");
                            cmdResponsePackage.cmdList.add(unit);
                        }
                    }
                }
            } else {
                // A nonzero server code is reported as ERR_EXCEPTION, but the code is already
                // stored in cmdResponsePackage.result, so callers can tell a refusal from a
                // malformed reply.
                return ERR_EXCEPTION;
            }
            return ERR_SUCCESS;
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
    }

    /**
     * Only records the result code; ERR_SUCCESS comes back solely when that code is 0. A refusal
     * and a parse failure both return ERR_EXCEPTION, and on a parse failure response.result keeps
     * whatever value it had before the call.
     */
    public static int parse(String str, GeneralResponse response) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                return ERR_SUCCESS;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ERR_EXCEPTION;
    }

    /**
     * Fills response.m_user_info from the user_info object. Unlike most overloads, a nonzero
     * result falls through to ERR_SUCCESS, so callers must read response.result to learn whether
     * the server accepted the request.
     */
    public static int parse(String str, LoginResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                // When user_info is absent, m_user_info is not created and keeps its previous
                // value, and the method still reports success.
                JSONObject obj = json.optJSONObject(FIELD_USER_INFO);
                if (obj == null) {
                    return ERR_SUCCESS;
                }
                response.m_user_info = new UserInfo();
                response.m_user_info.m_user_id = obj.optString(FIELD_USER_ID);
                response.m_user_info.m_user_name = obj.optString(FIELD_USER_NAME);
                response.m_user_info.m_user_pwd = obj.optString(FIELD_USER_PWD);

                response.m_user_info.m_sex = obj.optString(FIELD_SEX);
                response.m_user_info.m_nick_name = obj.optString(FIELD_NICK_NAME);
                response.m_user_info.m_local_city = obj.optString(FIELD_LOCAL_CITY);
                response.m_user_info.m_sign_text = obj.optString(FIELD_SIGN_TEXT);
                response.m_user_info.m_logo = obj.optString(FIELD_LOGO);
                // telephone, if_bind, dev_id, if_visitor and space_background are read only in the
                // login-style parses; the follow-list parse reads a smaller set of these keys.
                response.m_user_info.m_telephone = obj.optString("telephone");
                response.m_user_info.m_private_dir = obj.optString(FIELD_PRIVATE_DIR);
                response.m_user_info.m_isBinding = obj.optInt("if_bind");
                response.m_user_info.m_mobileDevID = obj.optString("dev_id");
                response.m_user_info.m_isVisitor = obj.optInt("if_visitor");
                response.m_user_info.space_background = obj.optString("space_background");
                // Birth dates that are missing, empty or the text null are replaced by the fixed
                // default 1990-01-01, so m_birth_date is never empty after this block; e.g. a
                // reply with "birth_date":"" stores 1990-01-01.
                String date = obj.optString(FIELD_BIRTH_DATE);
                if (date == null || date.equals("") || date.equals("null")) {
                    date = "1990-01-01";
                }
                response.m_user_info.m_birth_date = date;

            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }

    /**
     * The cast makes overload resolution pick the LoginResponsePackage routine, so user-info
     * replies are read with the login layout; without it the call would resolve to this same
     * method and recurse without end.
     */
    public static int parse(String str, QueryUserInfoResponsePackage response) {
        return parse(str, (LoginResponsePackage) response);
    }

    /**
     * Fills m_player_info from player_info; a missing object returns success with m_player_info
     * untouched. A nonzero result returns ERR_EXCEPTION after the code is stored.
     */
    public static int parse(String str, QueryPlayerInfoResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                JSONObject obj = json.optJSONObject(FIELD_PLAYER_INFO);
                if (obj == null) {
                    return ERR_SUCCESS;
                }
                response.m_player_info = new PlayerInfo();
                response.m_player_info.m_user_id = obj.optString(FIELD_USER_ID);
                // Experience and coin balance are read as integers; a value sent as numeric text
                // such as "120" is still converted by optInt, while non-numeric text falls back to
                // 0.
                response.m_player_info.m_exp_val = obj.optInt(FIELD_EXP_VAL);
                response.m_player_info.m_k_money = obj.optInt(FIELD_K_MONEY);

                response.m_player_info.m_grade_name = obj.optString(FIELD_GRADE_NAME);

                response.m_player_info.m_follow_count = obj.optInt(FIELD_FOLLOW_COUNT);
                response.m_player_info.m_fans_count = obj.optInt(FIELD_FANS_COUNT);

                // The explicit 0 defaults equal optInt's own default, so absent counts read as 0
                // either way.
                response.m_player_info.m_my_achieve_count = obj.optInt(FIELD_MY_ACHIEVE_COUNT, 0);
                response.m_player_info.m_my_works_count = obj.optInt(FIELD_MY_WORKS_COUNT, 0);
                response.m_player_info.m_listen_count = obj.optInt(FIELD_LISTEN_COUNT, 0);
                // These three keys are read with the m_ prefix exactly as written, unlike the
                // other keys in player_info, so the server must send them spelled that way.
                response.m_player_info.m_ranking = obj.optInt("m_ranking", 0);
                response.m_player_info.m_photo_count = obj.optInt("m_photo_count", 0);
                response.m_player_info.m_flower_count = obj.optInt("m_flower_count", 0);

            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }

    /**
     * Reads two independent lists, encourage_list into EncourageInfo type and count pairs and
     * achieve_list into plain strings; either list stays unset when its key is missing, and both
     * are read only on a result of 0.
     */
    public static int parse(String str, QueryAchieveResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                JSONArray jsonArray = json.optJSONArray(FIELD_ENCOURAGE_LIST);
                if (jsonArray != null) {
                    response.m_list_encourage = new ArrayList<EncourageInfo>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        EncourageInfo info = new EncourageInfo();
                        // Each element is fetched once per field with optJSONObject(i); both calls
                        // return the same object, so type and count always come from the same
                        // entry.
                        info.encourage_type = jsonArray.optJSONObject(i).optInt(FIELD_ENCOURAGE_TYPE);
                        info.encourage_count = jsonArray.optJSONObject(i).optInt(FIELD_ENCOURAGE_COUNT);
                        response.m_list_encourage.add(info);
                    }
                }

                jsonArray = json.optJSONArray(FIELD_ACHIEVE_LIST);
                if (jsonArray != null) {
                    response.m_achieve_list = new ArrayList<String>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getString, unlike the opt calls elsewhere, reports an unreadable entry
                        // by throwing JSONException, which ends the whole parse with ERR_EXCEPTION
                        // while the entries already added stay in m_achieve_list.
                        String achieve = jsonArray.getString(i);
                        response.m_achieve_list.add(achieve);
                    }

                }
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }

    /**
     * Reads one page of people: page code and count into a fresh m_page_response, then each
     * person_list entry into a PersonAllInfo holding a UserInfo and a PlayerInfo. The fans and
     * find-person replies are routed here by the casts below.
     */
    public static int parse(String str, QueryFollowResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_page_response = new PageResponse();
                response.m_page_response.m_page_code = json.optInt(FIELD_PAGE_CODE);
                response.m_page_response.m_page_count = json.optInt(FIELD_PAGE_COUNT);
                JSONArray jsonArray = json.optJSONArray("person_list");
                if (jsonArray != null) {
                    response.m_person_list = new ArrayList<PersonAllInfo>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        PersonAllInfo info = new PersonAllInfo();
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        // A non-object entry is still appended as a PersonAllInfo whose user and
                        // player info stay unset, so list positions always match array positions;
                        // e.g. an array of three with a number in the middle gives three entries,
                        // the middle one empty.
                        if (jsonObject != null) {
                            JSONObject obj;
                            obj = jsonObject.optJSONObject("user_info");
                            info.m_user_info = new UserInfo();
                            info.m_user_info.m_user_id = obj.optString(FIELD_USER_ID);
                            info.m_user_info.m_user_name = obj.optString(FIELD_USER_NAME);
                            info.m_user_info.m_user_pwd = obj.optString(FIELD_USER_PWD);
                            info.m_user_info.m_sex = obj.optString(FIELD_SEX);
                            info.m_user_info.m_nick_name = obj.optString(FIELD_NICK_NAME);
                            // The birth date is copied as given here, without the 1990-01-01
                            // fallback that the login parse applies, so an empty date stays empty.
                            info.m_user_info.m_birth_date = obj.optString(FIELD_BIRTH_DATE);
                            info.m_user_info.m_local_city = obj.optString(FIELD_LOCAL_CITY);
                            info.m_user_info.m_sign_text = obj.optString(FIELD_SIGN_TEXT);
                            info.m_user_info.m_logo = obj.optString(FIELD_LOGO);
                            info.m_user_info.m_private_dir = obj.optString(FIELD_PRIVATE_DIR);
                            info.m_user_info.m_mobileDevID = obj.optString("dev_id");
                            info.m_user_info.m_isVisitor = obj.optInt("if_visitor");

                            // The player block reads fewer keys than the player-info parse, with
                            // no ranking, photo or flower counts, so those fields keep whatever
                            // PlayerInfo starts with.
                            obj = jsonObject.optJSONObject("player_info");
                            info.m_player_info = new PlayerInfo();
                            info.m_player_info.m_user_id = obj.optString(FIELD_USER_ID);
                            info.m_player_info.m_exp_val = obj.optInt(FIELD_EXP_VAL);
                            info.m_player_info.m_k_money = obj.optInt(FIELD_K_MONEY);
                            info.m_player_info.m_grade_name = obj.optString(FIELD_GRADE_NAME);
                            info.m_player_info.m_follow_count = obj.optInt(FIELD_FOLLOW_COUNT);
                            info.m_player_info.m_fans_count = obj.optInt(FIELD_FANS_COUNT);
                            info.m_player_info.m_my_achieve_count = obj.optInt(FIELD_MY_ACHIEVE_COUNT);
                            info.m_player_info.m_my_works_count = obj.optInt(FIELD_MY_WORKS_COUNT, 0);
                            info.m_player_info.m_listen_count = obj.optInt(FIELD_LISTEN_COUNT, 0);
                        }

                        response.m_person_list.add(info);
                    }
                }

            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }

    /**
     * Fans replies share the follow layout; the cast routes to that overload and keeps this method
     * from calling itself.
     */
    public static int parse(String str, QueryFansResponsePackage response) {
        return parse(str, (QueryFollowResponsePackage) response);
    }

    /**
     * Find-person replies also share the follow layout; as above, the cast selects the
     * QueryFollowResponsePackage routine rather than this one.
     */
    public static int parse(String str, FindPersonResponsePackage response) {
        return parse(str, (QueryFollowResponsePackage) response);
    }

    /**
     * Keeps the id of the newly uploaded works as text; on a nonzero result m_works_id is left
     * untouched and ERR_EXCEPTION is returned.
     */
    public static int parse(String str, UploadWorksResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_works_id = json.optString(FIELD_WORKS_ID);
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }

    /**
     * m_works_info is created before the works_info lookup, so a success reply without that object
     * leaves an empty WorksInfo rather than null, which differs from the login parse where the
     * object is not created.
     */
    public static int parse(String str, QueryWorksInfoResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_works_info = new WorksInfo();
                JSONObject obj = json.optJSONObject(FIELD_WORKS_INFO);
                if (obj == null) {
                    return ERR_SUCCESS;
                }
                response.m_works_info.m_works_id = obj.optString(FIELD_WORKS_ID);
                response.m_works_info.m_works_name = obj.optString(FIELD_WORKS_NAME);
                response.m_works_info.m_user_id = obj.optString(FIELD_USER_ID);
                response.m_works_info.m_media_code = obj.optString("media_code");
                response.m_works_info.m_user_nick_name = obj.optString("user_nick_name");
                response.m_works_info.m_local_works_id = obj.optString(FIELD_LOCAL_WORKS_ID);
                response.m_works_info.is_open = obj.optInt(FIELD_IS_OPEN);
                response.m_works_info.m_time_stamp = obj.optString(FIELD_TIME_STAMP);
                response.m_works_info.m_works_media_url = obj.optString(FIELD_WORKS_MEDIA_URL);
                response.m_works_info.m_listen_count = obj.optInt("listen_count");
                response.m_works_info.m_comment_count = obj.optInt("comment_count");
                response.m_works_info.m_author_logo = obj.optString("author_logo");
                // This single-works parse is the only WorksInfo reader here that fills avg_mark
                // and if_local_works; the list parses leave those fields at their defaults.
                response.m_works_info.m_mark = obj.optInt("mark");
                response.m_works_info.m_averMark = obj.optInt("avg_mark");
                response.m_works_info.m_defeat = obj.optString("defeat_persone");
                response.m_works_info.m_isLocalWork = obj.optInt("if_local_works");
                response.m_works_info.m_isVideo = obj.optInt("if_mv");
                response.m_works_info.m_remoteVideoUrl = obj.optString("works_mv_url");

                // The encourage list here hangs off the works object, not the top level as in the
                // achievement reply; each element becomes a type and count pair, and
                // m_list_encourage stays unset when the list is absent.
                JSONArray jsonArray = obj.optJSONArray(FIELD_ENCOURAGE_LIST);
                if (jsonArray != null) {
                    response.m_works_info.m_list_encourage = new ArrayList<EncourageInfo>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        EncourageInfo info = new EncourageInfo();
                        info.encourage_type = jsonArray.optJSONObject(i).optInt(FIELD_ENCOURAGE_TYPE);
                        info.encourage_count = jsonArray.optJSONObject(i).optInt(FIELD_ENCOURAGE_COUNT);
                        response.m_works_info.m_list_encourage.add(info);
                    }
                }
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }

    /**
     * Reads a page of works into WorksInfo entries; the list is created before the array check, so
     * callers get an empty list, not null, when works_info_list is absent. The opponent-works
     * reply is routed here as well.
     */
    public static int parse(String str, QueryWorksListResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_page_response = new PageResponse();
                response.m_page_response.m_page_code = json.optInt(FIELD_PAGE_CODE);
                response.m_page_response.m_page_count = json.optInt(FIELD_PAGE_COUNT);
                response.m_works_info_list = new ArrayList<WorksInfo>();

                JSONArray jsonArray = json.optJSONArray(FIELD_WORKS_INFO_LIST);
                if (jsonArray == null) {
                    return ERR_SUCCESS;
                }

                // Each entry reads the same identity, media and count fields as the single-works
                // parse but skips avg_mark, if_local_works and the encourage list, so those stay
                // at their defaults.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    WorksInfo info = new WorksInfo();
                    info.m_works_id = obj.optString(FIELD_WORKS_ID);
                    info.m_works_name = obj.optString(FIELD_WORKS_NAME);
                    info.m_user_id = obj.optString(FIELD_USER_ID);
                    info.m_media_code = obj.optString("media_code");
                    info.m_user_nick_name = obj.optString("user_nick_name");
                    info.m_local_works_id = obj.optString(FIELD_LOCAL_WORKS_ID);
                    info.is_open = obj.optInt(FIELD_IS_OPEN);
                    info.m_time_stamp = obj.optString(FIELD_TIME_STAMP);
                    info.m_works_media_url = obj.optString(FIELD_WORKS_MEDIA_URL);
                    info.m_listen_count = obj.optInt("listen_count");
                    info.m_comment_count = obj.optInt("comment_count");
                    info.m_author_logo = obj.optString("author_logo");
                    info.m_mark = obj.optInt("mark");
                    info.m_defeat = obj.optString("defeat_persone");
                    info.m_isVideo = obj.optInt("if_mv");
                    info.m_remoteVideoUrl = obj.optString("works_mv_url");

                    response.m_works_info_list.add(info);
                }

            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }

    /**
     * Stores the new comment id. getString throws when comment_id is absent, so a reply with
     * result 0 but no id still ends in ERR_EXCEPTION.
     */
    public static int parse(String str, CommentResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_comment_id = json.getString(FIELD_COMMENT_ID);
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }

    /**
     * Same shape as the comment reply: getString demands reply_id, so a success reply without it
     * is reported as ERR_EXCEPTION with result already set to 0.
     */
    public static int parse(String str, ReplyCommentResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_reply_id = json.getString(FIELD_REPLY_ID);
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }

    /**
     * Reads a page of comments on a works; m_comment_list is created first and the loop condition
     * itself tests for a null array, so an absent comment_list yields an empty list and
     * ERR_SUCCESS.
     */
    public static int parse(String str, QueryWorksCommentResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_page_response = new PageResponse();
                response.m_page_response.m_page_code = json.optInt(FIELD_PAGE_CODE);
                response.m_page_response.m_page_count = json.optInt(FIELD_PAGE_COUNT);
                response.m_comment_list = new ArrayList<CommentInfo>();

                JSONArray jsonArray = json.optJSONArray(FIELD_COMMENT_LIST);
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    CommentInfo info = new CommentInfo();
                    // Every comment entry carries id, author nickname, logo, user id and sex,
                    // timestamp, reply count and text; the works-detail parses read fewer of these
                    // keys.
                    info.m_comment_id = obj.optString(FIELD_COMMENT_ID);
                    info.m_comment_user_nick_name = obj.optString("comment_user_nick_name");
                    info.m_comment_user_logo = obj.optString("comment_user_logo");
                    info.m_time_stamp = obj.optString(FIELD_TIME_STAMP);
                    info.m_reply_count = obj.optInt("reply_count");
                    info.m_comment_text = obj.optString(FIELD_COMMENT_TEXT);
                    info.m_comment_user_id = obj.optString("comment_user_id");
                    info.m_comment_user_sex = obj.optString("comment_user_sex");

                    response.m_comment_list.add(info);
                }

            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }

    /**
     * Reads the parent comment and one page of its replies; comment_info and reply_list are read
     * independently, so either can be present without the other, and m_comment_info or
     * m_reply_list stays unset when its key is missing.
     */
    public static int parse(String str, QueryCommentReplyResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_page_response = new PageResponse();
                response.m_page_response.m_page_code = json.optInt(FIELD_PAGE_CODE);
                response.m_page_response.m_page_count = json.optInt(FIELD_PAGE_COUNT);

                JSONObject objCommentInfo = json.optJSONObject("comment_info");
                if (objCommentInfo != null) {
                    response.m_comment_info = new CommentInfo();
                    response.m_comment_info.m_comment_id = objCommentInfo.optString(FIELD_COMMENT_ID);
                    response.m_comment_info.m_comment_user_nick_name = objCommentInfo.optString("comment_user_nick_name");
                    response.m_comment_info.m_comment_user_logo = objCommentInfo.optString("comment_user_logo");
                    response.m_comment_info.m_time_stamp = objCommentInfo.optString(FIELD_TIME_STAMP);
                    response.m_comment_info.m_reply_count = objCommentInfo.optInt("reply_count");
                    response.m_comment_info.m_comment_text = objCommentInfo.optString(FIELD_COMMENT_TEXT);
                    response.m_comment_info.m_comment_user_id = objCommentInfo.optString("comment_user_id");
                    response.m_comment_info.m_comment_user_sex = objCommentInfo.optString("comment_user_sex");
                }

                JSONArray jsReplyList = json.optJSONArray(FIELD_REPLY_LIST);
                if (jsReplyList != null) {
                    response.m_reply_list = new ArrayList<ReplyCommentInfo>();
                    for (int i = 0; i < jsReplyList.length(); i++) {
                        JSONObject objReplyInfo = jsReplyList.optJSONObject(i);
                        ReplyCommentInfo replyInfo = new ReplyCommentInfo();
                        replyInfo.m_reply_id = objReplyInfo.optString(FIELD_REPLY_ID);
                        replyInfo.m_reply_user_nick_name = objReplyInfo.optString("reply_user_nick_name");
                        replyInfo.m_reply_user_logo = objReplyInfo.optString("reply_user_logo");
                        replyInfo.m_time_stamp = objReplyInfo.optString(FIELD_TIME_STAMP);
                        replyInfo.m_reply_text = objReplyInfo.optString(FIELD_REPLY_TEXT);
                        replyInfo.m_reply_user_id = objReplyInfo.optString("reply_user_id");
                        replyInfo.m_reply_user_sex = objReplyInfo.optString("reply_user_sex");
                        // reply_nick_name is stored in m_reply_target_nickname, a separate field
                        // from the replier's own nickname taken from reply_user_nick_name.
                        replyInfo.m_reply_target_nickname = objReplyInfo.optString("reply_nick_name");
                        response.m_reply_list.add(replyInfo);
                    }
                }
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }

    /**
     * Reads hot works without paging; the list is created first and the loop guard handles a
     * missing array, so callers always get a list on success.
     */
    public static int parse(String str, QueryHotWorksListResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_hot_works_list = new ArrayList<HotWorksInfo>();

                JSONArray jsonArray = json.optJSONArray("hot_works_list");
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    HotWorksInfo info = new HotWorksInfo();
                    info.m_author_id = jsonArray.optJSONObject(i).optString("author_id");
                    info.m_author_nick_name = jsonArray.optJSONObject(i).optString("author_nick_name");
                    info.m_author_sex = jsonArray.optJSONObject(i).optString("author_sex");
                    info.m_author_logo = jsonArray.optJSONObject(i).optString("author_logo");
                    info.m_works_id = jsonArray.optJSONObject(i).optString(FIELD_WORKS_ID);
                    // Hot works entries carry song_name and author_* keys rather than the
                    // works_name and user_* keys of the works-list parses, so the two model types
                    // are not filled from the same keys.
                    info.m_song_name = jsonArray.optJSONObject(i).optString("song_name");
                    info.m_listen_count = jsonArray.optJSONObject(i).optInt("listen_count");
                    info.m_comment_count = jsonArray.optJSONObject(i).optInt("comment_count");

                    response.m_hot_works_list.add(info);
                }

            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }

    /**
     * Reads hot authors without paging; as with hot works, an absent hot_author_list gives an
     * empty list rather than null.
     */
    public static int parse(String str, QueryHotAuthorListResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_hot_author_list = new ArrayList<HotAuthorInfo>();

                JSONArray jsonArray = json.optJSONArray("hot_author_list");
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    HotAuthorInfo info = new HotAuthorInfo();
                    info.m_author_id = jsonArray.optJSONObject(i).optString("author_id");
                    info.m_author_nick_name = jsonArray.optJSONObject(i).optString("author_nick_name");
                    info.m_author_sex = jsonArray.optJSONObject(i).optString("author_sex");
                    info.m_grade_name = jsonArray.optJSONObject(i).optString(FIELD_GRADE_NAME);
                    info.m_k_money = jsonArray.optJSONObject(i).optInt(FIELD_K_MONEY);
                    info.m_author_logo = jsonArray.optJSONObject(i).optString("author_logo");

                    response.m_hot_author_list.add(info);
                }

            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }

    /**
     * Each works_comment_list entry pairs a nested works_info object with its own comment_list,
     * and both are gathered into one WorksDetail; page info and an empty detail list are set
     * before the array lookup.
     */
    public static int parse(String str, QueryWorksDetailListResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_page_response = new PageResponse();
                response.m_page_response.m_page_code = json.optInt(FIELD_PAGE_CODE);
                response.m_page_response.m_page_count = json.optInt(FIELD_PAGE_COUNT);
                response.m_lst_works_detail = new ArrayList<WorksDetail>();

                JSONArray jsonArray = json.optJSONArray("works_comment_list");
                if (jsonArray == null) {
                    return ERR_SUCCESS;
                }

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    WorksDetail worksDetail = new WorksDetail();
                    worksDetail.m_works_info = new WorksInfo();
                    JSONObject worksObj = obj.optJSONObject(FIELD_WORKS_INFO);
                    // works_id is read as a number and turned into text, so 105 becomes "105",
                    // while a missing or non-numeric id becomes "0" because optInt falls back to
                    // 0.
                    worksDetail.m_works_info.m_works_id = (worksObj.optInt(FIELD_WORKS_ID) + "");
                    worksDetail.m_works_info.m_works_name = worksObj.optString(FIELD_WORKS_NAME);
                    worksDetail.m_works_info.m_user_id = worksObj.optString(FIELD_USER_ID);
                    worksDetail.m_works_info.m_media_code = worksObj.optString("media_code");
                    worksDetail.m_works_info.m_user_nick_name = worksObj.optString("user_nick_name");
                    worksDetail.m_works_info.m_local_works_id = worksObj.optString(FIELD_LOCAL_WORKS_ID);
                    worksDetail.m_works_info.is_open = worksObj.optInt(FIELD_IS_OPEN);
                    worksDetail.m_works_info.m_time_stamp = worksObj.optString(FIELD_TIME_STAMP);
                    worksDetail.m_works_info.m_works_media_url = worksObj.optString(FIELD_WORKS_MEDIA_URL);
                    worksDetail.m_works_info.m_listen_count = worksObj.optInt("listen_count");
                    worksDetail.m_works_info.m_comment_count = worksObj.optInt("comment_count");
                    // no_read_Comment_count is read with its mixed-case spelling; the lookup is
                    // case-sensitive, so the server key must match exactly.
                    worksDetail.m_works_info.m_noread_commend_count = worksObj.optInt("no_read_Comment_count");
                    worksDetail.m_works_info.m_mark = worksObj.optInt("mark");
                    worksDetail.m_works_info.m_defeat = worksObj.optString("defeat_persone");
                    worksDetail.m_works_info.m_isVideo = worksObj.optInt("if_mv");
                    worksDetail.m_works_info.m_remoteVideoUrl = worksObj.optString("works_mv_url");
                    // The encourage list belongs to the nested works object; m_list_encourage
                    // stays unset when the works object has none.
                    JSONArray jsonEnArray = worksObj.optJSONArray(FIELD_ENCOURAGE_LIST);
                    if (jsonEnArray != null) {
                        worksDetail.m_works_info.m_list_encourage = new ArrayList<EncourageInfo>();
                        for (int j = 0; j < jsonEnArray.length(); j++) {
                            JSONObject enObj = jsonEnArray.optJSONObject(j);
                            EncourageInfo info = new EncourageInfo();
                            info.encourage_type = enObj.optInt(FIELD_ENCOURAGE_TYPE);
                            info.encourage_count = enObj.optInt(FIELD_ENCOURAGE_COUNT);
                            worksDetail.m_works_info.m_list_encourage.add(info);
                        }
                    }

                    // Comments here carry fewer fields than the comment-list parse, with no
                    // commenter id or sex, so those fields stay at their defaults.
                    JSONArray jsonCommentArray = obj.optJSONArray(FIELD_COMMENT_LIST);
                    if (jsonCommentArray != null) {
                        worksDetail.m_list_comment_info = new ArrayList<CommentInfo>();
                        for (int j = 0; j < jsonCommentArray.length(); j++) {
                            JSONObject jsCommentInfo = jsonCommentArray.optJSONObject(j);
                            CommentInfo commentInfo = new CommentInfo();
                            commentInfo.m_comment_id = jsCommentInfo.optString(FIELD_COMMENT_ID);
                            commentInfo.m_comment_user_nick_name = jsCommentInfo.optString("comment_user_nick_name");
                            commentInfo.m_comment_user_logo = jsCommentInfo.optString("comment_user_logo");
                            commentInfo.m_time_stamp = jsCommentInfo.optString(FIELD_TIME_STAMP);
                            commentInfo.m_reply_count = jsCommentInfo.optInt("reply_count");
                            commentInfo.m_comment_text = jsCommentInfo.optString(FIELD_COMMENT_TEXT);
                            worksDetail.m_list_comment_info.add(commentInfo);
                        }
                    }

                    response.m_lst_works_detail.add(worksDetail);
                }

            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }

    /**
     * Keeps the new challenge id as text; a nonzero result returns ERR_EXCEPTION with
     * m_challenge_id untouched.
     */
    public static int parse(String str, LaunchChallengeResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_challenge_id = json.optString(FIELD_CHALLENGE_ID);
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }

    /**
     * m_challenge_info is created before the challenge_info lookup, so a success reply without the
     * object yields an empty ChallengeInfo. Vote counts are integers, ids, names, times and logos
     * are text, and server_time is not read here, unlike the challenge-list parse.
     */
    public static int parse(String str, QueryChallengeInfoResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_challenge_info = new ChallengeInfo();
                JSONObject obj = json.optJSONObject(FIELD_CHALLENGE_INFO);
                if (obj == null) {
                    return ERR_SUCCESS;
                }
                response.m_challenge_info.m_challenge_id = obj.optString(FIELD_CHALLENGE_ID);
                response.m_challenge_info.m_challenge_name = obj.optString(FIELD_CHALLENGE_NAME);
                response.m_challenge_info.m_launcher_user_id = obj.optString(FIELD_LAUNCHER_USER_ID);
                response.m_challenge_info.m_launcher_works_id = obj.optString(FIELD_LAUNCHER_WORKS_ID);
                response.m_challenge_info.m_launcher_vote_count = obj.optInt(FIELD_LAUNCHER_VOTE_COUNT);
                response.m_challenge_info.m_opponent_works_id = obj.optString(FIELD_OPPONENT_WORKS_ID);
                response.m_challenge_info.m_opponent_vote_count = obj.optInt(FIELD_OPPONENT_VOTE_COUNT);
                response.m_challenge_info.m_launcher_nick_name = obj.optString("launcher_nick_name");
                response.m_challenge_info.m_launcher_song_name = obj.optString("launcher_song_name");
                response.m_challenge_info.m_opponent_nick_name = obj.optString("opponent_nick_name");
                response.m_challenge_info.m_opponent_song_name = obj.optString("opponent_song_name");
                response.m_challenge_info.m_start_time = obj.optString("start_time");
                response.m_challenge_info.m_end_time = obj.optString("end_time");
                response.m_challenge_info.m_launcher_logo = obj.optString("launcher_logo");
                response.m_challenge_info.m_opponent_logo = obj.optString("opponent_logo");
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }

    /**
     * Reads an achievement summary object and a list of date and text pairs; achievement_list is
     * created on every successful reply, so it is empty rather than null when the key is missing.
     */
    public static int parse(String str, ResAchievementInfo response) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                JSONObject obj = json.optJSONObject("achievement_info");
                response.achievement_info = new AchievementInfo();
                response.achievement_info.user_id = obj.optString(FIELD_USER_ID);
                response.achievement_info.exp_val = obj.optInt(FIELD_EXP_VAL);
                response.achievement_info.k_money = obj.optInt(FIELD_K_MONEY);
                response.achievement_info.rank_no = obj.optInt("rank_no");
                response.achievement_info.flower_count = obj.optInt("flower_count");
                response.achievement_info.grade_name = obj.optString(FIELD_GRADE_NAME);
                response.achievement_info.grade_exp_val = obj.optInt("grade_exp_val");

                // achievement_list is taken from the top level of the reply, beside
                // achievement_info rather than inside it.
                JSONArray jsonArray = json.optJSONArray("achievement_list");
                response.achievement_list = new ArrayList<AchievementTime>();
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        AchievementTime info = new AchievementTime();
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        info.achievement_date = jsonObject.optString("achievement_date");
                        info.achievement_info = jsonObject.optString("achievement_info");
                        response.achievement_list.add(info);
                    }
                }

            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }

    /**
     * Stores the updated vote tallies of both sides after a vote; both are read straight from the
     * top level and default to 0 when absent.
     */
    public static int parse(String str, ChallengeVoteResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_launcher_vote_count = json.optInt(FIELD_LAUNCHER_VOTE_COUNT);
                response.m_opponent_vote_count = json.optInt(FIELD_OPPONENT_VOTE_COUNT);
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }

    /**
     * Keeps the id of the uploaded picture as text; a nonzero result leaves m_picture_id
     * untouched.
     */
    public static int parse(String str, UploadPictureResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_picture_id = json.optString(FIELD_PICTURE_ID);
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }


    /**
     * The list is created before the array check, so an absent picture_list gives an empty list
     * with success.
     */
    public static int parse(String str, QueryPictureListResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_picture_list = new ArrayList<PictureInfo>();

                JSONArray jsonArray = json.optJSONArray(FIELD_PICTURE_LIST);
                if (jsonArray == null)
                    return ERR_SUCCESS;

                for (int i=0; i < jsonArray.length(); i++) {
                    // getJSONObject throws for an element that is not an object, ending the parse
                    // with ERR_EXCEPTION and leaving the pictures read so far in the list, whereas
                    // most other loops use optJSONObject and skip such elements.
                    JSONObject jsonObject = jsonArray.getJSONObject(i) ;
                    PictureInfo info = new PictureInfo();
                    info.m_picture_id = jsonObject.optString(FIELD_PICTURE_ID);
                    info.m_picture_url = jsonObject.optString(FIELD_PICTURE_URL);
                    response.m_picture_list.add(info);
                }
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }

    /**
     * Reads a page of challenges; page info is filled first, but m_challenge_list is created only
     * after the array check, so an absent challenge_list leaves the list unset while page code and
     * count are already stored. The challenge-history reply is routed here too.
     */
    public static int parse(String str, QueryChallengeCurrentResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_pageResponse = new PageResponse();
                response.m_pageResponse.m_page_code = json.optInt(FIELD_PAGE_CODE);
                response.m_pageResponse.m_page_count = json.optInt(FIELD_PAGE_COUNT);

                JSONArray jsonArray = json.optJSONArray(FIELD_CHALLENGE_LIST);
                if (jsonArray == null)
                    return ERR_SUCCESS;

                response.m_challenge_list = new ArrayList<ChallengeInfo>();

                for (int i=0; i<jsonArray.length( ); i++) {
                    ChallengeInfo info = new ChallengeInfo();
                    JSONObject jsonObject = jsonArray.optJSONObject(i) ;
                    info.m_challenge_id = jsonObject.optString(FIELD_CHALLENGE_ID);
                    info.m_challenge_name = jsonObject.optString(FIELD_CHALLENGE_NAME);
                    info.m_launcher_user_id = jsonObject.optString(FIELD_LAUNCHER_USER_ID);
                    info.m_launcher_works_id = jsonObject.optString(FIELD_LAUNCHER_WORKS_ID);
                    info.m_launcher_vote_count = jsonObject.optInt(FIELD_LAUNCHER_VOTE_COUNT);
                    info.m_opponent_works_id = jsonObject.optString(FIELD_OPPONENT_WORKS_ID);
                    info.m_opponent_vote_count = jsonObject.optInt(FIELD_OPPONENT_VOTE_COUNT);
                    info.m_launcher_nick_name = jsonObject.optString("launcher_nick_name");
                    info.m_launcher_song_name = jsonObject.optString("launcher_song_name");
                    info.m_opponent_nick_name = jsonObject.optString("opponent_nick_name");
                    info.m_opponent_song_name = jsonObject.optString("opponent_song_name");
                    info.m_start_time = jsonObject.optString("start_time");
                    info.m_end_time = jsonObject.optString("end_time");
                    // Entries in this list also carry server_time, which the single-challenge
                    // parse does not read.
                    info.m_server_time = jsonObject.optString("server_time");
                    info.m_launcher_logo = jsonObject.optString("launcher_logo");
                    info.m_opponent_logo = jsonObject.optString("opponent_logo");
                    response.m_challenge_list.add(info) ;
                }

            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }

    /**
     * Opponent-works replies share the works-list layout; the cast selects that overload and
     * avoids self-recursion.
     */
    public static int parse(String str, FindOpponentWorksResposePackage response) {
        return parse(str, (QueryWorksListResponsePackage)response);
    }

    /**
     * Challenge-history replies share the current-challenge layout, reached through the cast for
     * the same reason.
     */
    public static int parse(String str, QueryChallengeHistoryResponsePackage response) {
        return parse(str, (QueryChallengeCurrentResponsePackage)response);
    }

    /**
     * Reads topic classes as code and title pairs; the list is created before the null check, so
     * an absent topic_class_list still returns an empty list with success.
     */
    public static int parse(String str, QueryTopicClassResponsePackage response) {

        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                JSONArray jsonArray = json.optJSONArray(FIELD_TOPIC_CLASS_LIST);
                response.m_topic_class_list = new ArrayList<TopicClassInfo>();
                if (jsonArray == null) {
                    return ERR_SUCCESS;
                }

                for ( int i =0; i < jsonArray.length(); i++) {
                    TopicClassInfo info = new TopicClassInfo();
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    info.m_topic_class = jsonObject.optString(FIELD_TOPIC_CLASS);
                    info.m_topic_class_title = jsonObject.optString(FIELD_TOPIC_CLASS_TITLE);
                    response.m_topic_class_list.add(info);
                }
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;

    }

    /**
     * The page count comes from topic_count, not page_count, and topics are read from
     * topic_class_list, the same key the class parse uses. A missing array returns ERR_EXCEPTION
     * here, with the page info already filled in.
     */
    public static int parse(String str, QueryTopicListResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_page_response = new PageResponse();
                response.m_page_response.m_page_code = json.optInt(FIELD_PAGE_CODE);
                response.m_page_response.m_page_count = json.optInt("topic_count");

                JSONArray jsonArray = json.optJSONArray(FIELD_TOPIC_CLASS_LIST);
                if (jsonArray == null)
                    return ERR_EXCEPTION;

                response.m_topic_list = new ArrayList<TopicInfo>();

                for(int i=0; i< jsonArray.length();i++) {
                    TopicInfo info = new TopicInfo();
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    info.m_topic_code = jsonObject.optString("topic_code");
                    info.m_topic_name = jsonObject.optString("topic_name");
                    info.m_topic_picture = jsonObject.optString("topic_picture");
                    info.m_topic_desc = jsonObject.optString("topic_desc");
                    info.m_topic_detail = jsonObject.optString("topic_detail");
                    response.m_topic_list.add(info);
                }
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }

    /**
     * Reads a topic's songs with optional topic details.
     */
    public static int parse(String str, QuerySongListResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            // Page response and song list are created before the result check, so both are
            // non-null even when the server reports failure or song_info is missing.
            response.m_page_response = new PageResponse();
            response.m_song_list = new ArrayList<SongMediaInfo>();

            if (response.result == 0) {
                response.m_page_response.m_page_code = json.optInt(FIELD_PAGE_CODE);
                response.m_page_response.m_page_count = json.optInt(FIELD_PAGE_COUNT);

                // topic_info is optional; mTopicInfo is created only when the object is present.
                JSONObject jsonObject = json.optJSONObject("topic_info");
                if (jsonObject != null) {
                    response.mTopicInfo = new TopicInfo();
                    response.mTopicInfo.m_topic_code = jsonObject.optString("topic_code");
                    response.mTopicInfo.m_topic_name = jsonObject.optString("topic_name");
                    response.mTopicInfo.m_topic_picture = jsonObject.optString("topic_picture");
                    response.mTopicInfo.m_topic_desc = jsonObject.optString("topic_desc");
                    response.mTopicInfo.m_topic_detail = jsonObject.optString("topic_detail");
                }

                // A missing song_info is treated as an error and returns ERR_EXCEPTION, though
                // page info and any topic info are already stored.
                JSONArray jsonArray = json.optJSONArray("song_info");
                if (jsonArray == null)
                    return ERR_EXCEPTION;

                for(int i=0; i< jsonArray.length();i++) {
                    SongMediaInfo info = new SongMediaInfo();
                    jsonObject = jsonArray.optJSONObject(i);
                    // media_code is read first so the excluded code can be dropped before any
                    // other field is copied; a skipped entry leaves no gap, so list indexes need
                    // not match array indexes.
                    info.m_media_code = jsonObject.optString("media_code");

                    // this media code is skipped from the song list
                    if ("000100000001".equals(info.m_media_code)) {
                        continue;
                    }

                    info.m_media_name = jsonObject.optString("media_name");
                    info.m_singer_name = jsonObject.optString("singer_name");
                    info.m_stero_media_url = jsonObject.optString("stero_media_url");
                    info.m_single_media_url = jsonObject.optString("single_media_url");
                    info.m_song_word_url = jsonObject.optString("song_word_url");
                    info.m_song_thumb_url = jsonObject.optString("song_thumb_url");
                    info.m_fee_value = jsonObject.optInt("fee_value");
                    response.m_song_list.add(info);
                }
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }

    /**
     * Reads spelling-search hits as name, type and id triples from song_info; the page count again
     * comes from topic_count, and a missing array is reported as ERR_EXCEPTION after the page info
     * is stored.
     */
    public static int parse(String str, SpellSearhGeneralResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);
            JSONArray jsonArray = null;
            JSONObject jsonObject = null;

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_page_response = new PageResponse();
                response.m_page_response.m_page_code = json.optInt(FIELD_PAGE_CODE);
                response.m_page_response.m_page_count = json.optInt("topic_count");

                jsonArray = json.optJSONArray("song_info");
                if (jsonArray != null) {
                    response.m_spell_value_list = new ArrayList<SpellSearchResult>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        SpellSearchResult spellRet = new SpellSearchResult();
                        jsonObject = jsonArray.optJSONObject(i);
                        spellRet.m_name = jsonObject.optString("name");
                        spellRet.m_type = jsonObject.optString("type");
                        spellRet.m_id = jsonObject.optString("id");
                        response.m_spell_value_list.add(spellRet);
                    }
                } else {
                    return ERR_EXCEPTION;
                }
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }

    /**
     * Reads a page of singers; page_count is spelled inline here, and m_singer_info_list stays
     * unset when singer_info is absent, while success is still returned.
     */
    public static int parse(String str, QuerySingerListResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_page_response = new PageResponse();
                response.m_page_response.m_page_code = json.optInt(FIELD_PAGE_CODE);
                response.m_page_response.m_page_count = json.optInt("page_count");

                JSONArray jsonArray = json.optJSONArray("singer_info");
                if (jsonArray == null)
                    return ERR_SUCCESS;

                response.m_singer_info_list = new ArrayList<SingerInfo>();

                for(int i=0; i< jsonArray.length();i++) {
                    SingerInfo info = new SingerInfo();
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    info.m_singer_id = jsonObject.optString("singer_id");
                    info.m_singer_name = jsonObject.optString("singer_name");
                    info.m_singer_desc = jsonObject.optString("singer_desc");
                    info.m_singer_picture = jsonObject.optString("singer_picture");
                    info.m_singer_spell = jsonObject.optString("singer_spell");
                    response.m_singer_info_list.add(info);
                }
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }

    /**
     * Reads a singer's songs; a missing song_info returns ERR_EXCEPTION. Unlike the topic song
     * list, no media code is filtered out, so every element becomes an entry.
     */
    public static int parse(String str, QuerySingerSongListResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_page_response = new PageResponse();
                response.m_page_response.m_page_code = json.optInt(FIELD_PAGE_CODE);
                response.m_page_response.m_page_count = json.optInt(FIELD_PAGE_COUNT);

                JSONArray jsonArray = json.optJSONArray("song_info");
                if (jsonArray == null) {
                    return ERR_EXCEPTION;
                }

                // The song list is created only after the array check, so on that error path
                // m_song_list keeps its previous value.
                response.m_song_list = new ArrayList<SongMediaInfo>();

                for(int i=0; i< jsonArray.length();i++) {
                    SongMediaInfo info = new SongMediaInfo();
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    info.m_media_code = jsonObject.optString("media_code");
                    info.m_media_name = jsonObject.optString("media_name");
                    info.m_singer_name = jsonObject.optString("singer_name");
                    info.m_stero_media_url = jsonObject.optString("stero_media_url");
                    info.m_single_media_url = jsonObject.optString("single_media_url");
                    info.m_song_word_url = jsonObject.optString("song_word_url");
                    info.m_song_thumb_url = jsonObject.optString("song_thumb_url");
                    info.m_fee_value = jsonObject.optInt("fee_value");
                    response.m_song_list.add(info);
                }
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }

    /**
     * Reads a single song from a song_info object rather than an array; the same key carries an
     * array in the list replies.
     */
    public static int parse(String str, QuerySongInfoResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                JSONObject obj = json.optJSONObject("song_info");
                response.m_song_info = new SongMediaInfo();
                response.m_song_info.m_media_code = obj.optString("media_code");
                response.m_song_info.m_media_name = obj.optString("media_name");
                response.m_song_info.m_singer_name = obj.optString("singer_name");
                response.m_song_info.m_stero_media_url = obj.optString("stero_media_url");
                response.m_song_info.m_single_media_url = obj.optString("single_media_url");
                response.m_song_info.m_song_word_url = obj.optString("song_word_url");
                response.m_song_info.m_song_thumb_url = obj.optString("song_thumb_url");
                response.m_song_info.m_fee_value = obj.optInt("fee_value");
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }

    /**
     * Builds a two-level tree: each class node gets a title and its own topic list, created empty
     * before the inner lookup, so nodes without topic_info_list have an empty list, not null.
     */
    public static int parse(String str, QueryAllTopicListResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_topic_class_node_list = new ArrayList<TopicClassNode>();
                JSONArray jsonArray = json.optJSONArray(FIELD_TOPIC_CLASS_NODE_LIST);
                if (jsonArray == null) {
                    return ERR_SUCCESS;
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    TopicClassNode node = new TopicClassNode();
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    node.m_topic_class = jsonObject.optString(FIELD_TOPIC_CLASS);
                    node.m_topic_class_title = jsonObject.optString(FIELD_TOPIC_CLASS_TITLE);
                    node.m_topic_info_list = new ArrayList<TopicInfo>();

                    JSONArray topicArray = jsonObject.optJSONArray(FIELD_TOPIC_INFO_LIST);
                    if (topicArray != null) {
                        for (int j = 0; j < topicArray.length(); j++) {
                            TopicInfo topicInfo = new TopicInfo();
                            JSONObject topicJson = topicArray.optJSONObject(j);
                            // Each topic's code and name are read from the topic_class and
                            // topic_class_title keys of the topic object, the same keys used for
                            // its class, not from topic_code and topic_name as in the topic-list
                            // parse.
                            topicInfo.m_topic_code = topicJson.optString(FIELD_TOPIC_CLASS);
                            topicInfo.m_topic_name = topicJson.optString(FIELD_TOPIC_CLASS_TITLE);
                            topicInfo.m_topic_picture = topicJson.optString("topic_picture");
                            topicInfo.m_topic_desc = topicJson.optString("topic_desc");
                            topicInfo.m_topic_detail = topicJson.optString("topic_detail");

                            node.m_topic_info_list.add(topicInfo);
                        }
                    }

                    response.m_topic_class_node_list.add(node);
                }
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }

    /**
     * Reads messages as msg, param and type triples; any result code ends with ERR_SUCCESS, so
     * callers must check response.result, and the list exists only when that code is 0.
     */
    public static int parse(String str, QueryNewestResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_list_message = new ArrayList<MessageInfo>();
                JSONArray jsonArray  = json.optJSONArray("message");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        MessageInfo info = new MessageInfo();
                        info.m_msg = jsonObject.optString("msg");
                        info.m_param = jsonObject.optString("param");
                        info.m_type = jsonObject.optString("type");
                        // info is built before this test, so an object is created for every
                        // element but appended only when getString yields a value for that index.
                        if(jsonArray.getString(i) != null){
                            response.m_list_message.add(info);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
   }

    /**
     * Reads recommendation entries with id, logo, type and URL; the list is created only when the
     * result is 0, yet ERR_SUCCESS is returned for any result code.
     */
    public static int parse(String str, QueryRecommendResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);
            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.recommend_infos = new ArrayList<MobileRecommendInfo>();
                JSONArray jsonArray  = json.optJSONArray("mobile_recommend_info");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getJSONObject throws JSONException for a non-object element, which the
                        // outer catch turns into ERR_EXCEPTION with the earlier entries left in
                        // the list.
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject == null)
                            continue;

                        MobileRecommendInfo info = new MobileRecommendInfo();
                        info.recommend_id = jsonObject.optString("recommend_id");
                        info.recommend_logo = jsonObject.optString("recommend_logo");
                        // The recommendation type is read from the key type, while the other
                        // fields use the recommend_ prefix.
                        info.recommend_type = jsonObject.optString("type");
                        info.recommend_url = jsonObject.optString("recommend_url");
                        response.recommend_infos.add(info);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }


    /**
     * Reads question and answer pairs from content; as with the recommendation parse, the return
     * value does not reflect the server code, so response.result has to be checked.
     */
    public static int parse(String str, QueryResponseMessagePackage response) {
        try {
            JSONObject json = new JSONObject(str);
            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.mResponseMessageInfo = new ArrayList<ResponseMessageInfo>();
                JSONArray jsonArray  = json.optJSONArray("content");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject == null)
                            continue;

                        ResponseMessageInfo info = new ResponseMessageInfo();
                        info.mQuestion = jsonObject.optString("question");
                        info.mAnswer = jsonObject.optString("answer");
                        response.mResponseMessageInfo.add(info);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }

    /**
     * Stores ring_id only on a result of 0, but returns ERR_SUCCESS for every parseable reply.
     */
    public static int parse(String str, QueryRingIDResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);
            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_ringID = json.optString("ring_id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }

        return ERR_SUCCESS;
    }

    /**
     * Returns 1 only when desc equals the fixed literal exactly, and 0 for any other text, a
     * missing key or input that is not JSON; the exception is swallowed without printing, so a
     * malformed reply is indistinguishable from a refusal.
     */
    public static int parseOrderMusic(String str) {
        try {
            JSONObject json = new JSONObject(str);
            String result = json.optString("desc");
            if ("成功".equals(result)) {
                return 1;
            }
        } catch (JSONException e) { }

        return 0;
    }


    /**
     * Reads its status from res rather than result, and treats 1 as success instead of 0. Three
     * independent arrays, onlineuser, imsidata and user, fill three lists, each created whenever
     * res is 1, so absent keys give empty lists. The return is ERR_SUCCESS for any res value
     * unless parsing throws.
     */
    public static int parseGetNumber(String str, QueryPhoneNumberInfoPackage response) {

        try {
            JSONObject json = new JSONObject(str);
            JSONArray jsonArray = null;
            JSONObject jsonObject = null;

            response.result = json.optInt("res");
            if (1 == response.result) {
                response.m_onlineusers = new ArrayList<OnlineUser>();
                jsonArray = json.optJSONArray("onlineuser");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getJSONObject throws for a non-object element, so one bad entry ends the
                        // parse with ERR_EXCEPTION and leaves the later lists unbuilt.
                        jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject == null)
                            continue;

                        OnlineUser tmp = new OnlineUser();
                        tmp.username = jsonObject.optString("username");
                        tmp.ip = jsonObject.optString("ip");
                        tmp.imsi = jsonObject.optString("imsi");
                        tmp.time = jsonObject.optString("time");
                        tmp.bsid = jsonObject.optString("bsid");
                        tmp.subnet = jsonObject.optString("subnet");

                        // pn is an array of numbers or strings; optString(j) turns each element
                        // into text, e.g. [138, "139"] gives "138" and "139", and pns stays unset
                        // when pn is missing.
                        JSONArray pnJson = jsonObject.optJSONArray("pn");
                        if (pnJson != null) {
                            tmp.pns = new ArrayList<String>();
                            for (int j = 0; j < pnJson.length(); j++)
                                tmp.pns.add(pnJson.optString(j));
                        }
                        response.m_onlineusers.add(tmp);
                    }
                }

                // The IMSI list follows the same pattern as the online-user list: area and imsi
                // plus an optional pn array.
                response.m_phoneimsi = new ArrayList<PhoneImsiData>();
                jsonArray = json.optJSONArray("imsidata");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject == null)
                            continue;

                        PhoneImsiData tmp = new PhoneImsiData();
                        tmp.area = jsonObject.optString("area");
                        tmp.imsi = jsonObject.optString("imsi");

                        JSONArray pnJson = jsonObject.optJSONArray("pn");
                        if (pnJson != null) {
                            tmp.pns = new ArrayList<String>();
                            for (int j = 0; j < pnJson.length(); j++)
                                tmp.pns.add(pnJson.optString(j));
                        }
                        response.m_phoneimsi.add(tmp);
                    }
                }

                // The user list reads imsi, online and time as text, with online kept as a string
                // rather than a flag.
                response.m_phoneusers = new ArrayList<PhoneUser>();
                jsonArray = json.optJSONArray("user");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject == null)
                            continue;

                        PhoneUser tmp = new PhoneUser();
                        tmp.imsi = jsonObject.optString("imsi");
                        tmp.online = jsonObject.optString("online");
                        tmp.time = jsonObject.optString("time");

                        JSONArray pnJson = jsonObject.optJSONArray("pn");
                        if (pnJson != null) {
                            tmp.pns = new ArrayList<String>();
                            for (int j = 0; j < pnJson.length(); j++)
                                tmp.pns.add(pnJson.optString(j));
                        }
                        response.m_phoneusers.add(tmp);
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }

        return ERR_SUCCESS;
    }

    /**
     * update_flag is read on success whether or not version_info is present; m_versionInfo is
     * assigned only when the object exists, and every parseable reply returns ERR_SUCCESS.
     */
    public static int parse(String str, QueryUpdateVersionResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.update_flag = json.optInt("update_flag");

                JSONObject obj = json.optJSONObject("version_info");
                if (obj != null) {
                    VersionInfo info = new VersionInfo();
                    info.version_code = obj.optString("ver_code");
                    info.version_name = obj.optString("ver_name");
                    info.version_description = obj.optString("ver_description");
                    // The download address comes from app_file_url and is stored as version_url.
                    info.version_url = obj.optString("app_file_url");
                    response.m_versionInfo = info;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }

        return ERR_SUCCESS;
    }


    /**
     * Reads a page of works entries into MVWorksInfo; the list is created before the array check,
     * so an absent works_info_list yields an empty list with success.
     */
    public static int parse(String str, QueryMVWorksInfoListResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {

                    response.m_page_response = new PageResponse();
                    response.m_page_response.m_page_code = json.optInt(FIELD_PAGE_CODE);
                    response.m_page_response.m_page_count = json.optInt(FIELD_PAGE_COUNT);
                    response.m_works_info_list = new ArrayList<MVWorksInfo>();

                    JSONArray jsonArray = json.optJSONArray(FIELD_WORKS_INFO_LIST);
                    if (jsonArray == null) {
                        return ERR_SUCCESS;
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.optJSONObject(i);
                        MVWorksInfo info = new MVWorksInfo();
                        // A non-object entry stops the loop and returns ERR_EXCEPTION, leaving the
                        // entries already read in m_works_info_list, whereas most list parses skip
                        // such entries and carry on.
                        if (obj == null) {
                            return ERR_EXCEPTION;
                        }
                        info.m_works_id = obj.optString(FIELD_WORKS_ID);
                        info.m_works_name = obj.optString(FIELD_WORKS_NAME);
                        info.m_user_id = obj.optString(FIELD_USER_ID);
                        info.m_user_nick_name = obj.optString("user_nick_name");
                        info.m_local_works_id = obj.optString(FIELD_LOCAL_WORKS_ID);
                        info.m_audit_flag = obj.optInt("audit_flag");
                        info.m_time_stamp = obj.optString(FIELD_TIME_STAMP);
                        // works_media_url is stored in m_works_media_ur, spelled as the field is
                        // declared.
                        info.m_works_media_ur = obj.optString("works_media_url");
                        info.m_works_score = obj.optInt("works_score");
                        info.m_comment_count = obj.optInt("comment_count");
                        info.m_flowers_count = obj.optInt("flowers_count");
                        info.m_work_type = obj.optString("work_type");
                        info.m_rank_no = obj.optInt("rank_no");
                        info.m_icon_path = obj.optString("icon_path");
                        info.m_works_desc = obj.optString("works_desc");
                        // The province key fills m_works_province, and vod_times is read as an
                        // integer.
                        info.m_works_province = obj.optString("province");
                        info.m_vod_times = obj.optInt("vod_times");
                        response.m_works_info_list.add(info);
                    }
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }

        return ERR_SUCCESS;
    }


    /**
     * Stores score, comment count and flower count after a vote; flowerCount is camel case unlike
     * the other keys, and every parseable reply returns ERR_SUCCESS regardless of the server code.
     */
    public static int parse(String str, VoteResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_works_score = json.optInt("works_score");
                response.m_comment_count = json.optInt("comment_count");
                response.m_flower_count = json.optInt("flowerCount");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }

        return ERR_SUCCESS;
    }


    /**
     * Sign-up details are flat top-level keys, not a nested object; age is an integer and the rest
     * are text, and any result code returns ERR_SUCCESS.
     */
    public static int parse(String str, QuerySignUpResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_sign_up_info = new SignUpInfo();
                response.m_sign_up_info.m_name = json.optString("name");
                response.m_sign_up_info.m_age = json.optInt("age");
                response.m_sign_up_info.m_tel = json.optString("tel");
                response.m_sign_up_info.m_address = json.optString("address");
                response.m_sign_up_info.m_province = json.optString("province");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }

        return ERR_SUCCESS;
    }


    /**
     * Reads a page of board entries into MainBoardInfo, skipping non-object elements; the list is
     * created before the array check, so an absent board_list yields an empty list.
     */
    public static int parse(String str, QueryMainBoardListResponsePackage response) {

        try {
            JSONObject json = new JSONObject(str);
            JSONArray jsonArray = null;
            JSONObject jsonObject = null;

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.page_code = json.optInt("page_code");
                response.page_count = json.optInt("page_count");

                response.m_boardList = new ArrayList<MainBoardInfo>();

                jsonArray = json.optJSONArray("board_list");
                if (jsonArray == null) {
                    return ERR_SUCCESS;
                }

                int length = jsonArray.length();

                for (int index=0; index<length; index++) {
                    MainBoardInfo info = new MainBoardInfo();
                    jsonObject = jsonArray.optJSONObject(index);
                    if (jsonObject == null)
                        continue;
                    info.m_authorId = jsonObject.optString("author_id");
                    info.m_authorLogo = jsonObject.optString("author_logo");
                    info.m_authorNickname = jsonObject.optString("author_nick_name");
                    info.m_authorSex = jsonObject.optString("author_sex");
                    info.m_songname = jsonObject.optString("song_name");

                    info.m_workId = jsonObject.optString("works_id");
                    info.m_mediaCode = jsonObject.optString("media_code");
                    info.m_worksUrl = jsonObject.optString("works_media_url");
                    info.m_listenCount = jsonObject.optInt("listen_count");
                    info.m_flowerCount = jsonObject.optInt("flower_count");
                    // The rank comes from rankno without an underscore here, while the
                    // home-search, by-type and daily-star parses read rank_no.
                    info.rank_no = jsonObject.optInt("rankno");
                    info.time_stamp =  jsonObject.optString("time_stamp");
                    info.m_isVideo = jsonObject.optInt("if_mv");
                    info.m_remoteVideoUrl = jsonObject.optString("works_mv_url");

                    response.m_boardList.add(info);
                }

            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }

        return ERR_SUCCESS;
    }

    /**
     * Fills the same MainBoardInfo shape from works_list instead of board_list; listen and flower
     * counts are not read, so those fields keep their defaults.
     */
    public static int parseHomeSearch(String str, QueryMainBoardListResponsePackage response) {

        try {
            JSONObject json = new JSONObject(str);
            JSONArray jsonArray = null;
            JSONObject jsonObject = null;

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.page_code = json.optInt("page_code");
                response.page_count = json.optInt("page_count");

                response.m_boardList = new ArrayList<MainBoardInfo>();

                jsonArray = json.optJSONArray("works_list");
                if (jsonArray == null) {
                    return ERR_SUCCESS;
                }

                int length = jsonArray.length();

                for (int index=0; index<length; index++) {
                    MainBoardInfo info = new MainBoardInfo();
                    jsonObject = jsonArray.optJSONObject(index);
                    if (jsonObject == null)
                        continue;
                    info.m_authorId = jsonObject.optString("author_id");
                    info.m_authorLogo = jsonObject.optString("author_logo");
                    info.m_authorNickname = jsonObject.optString("author_nick_name");
                    info.m_authorSex = jsonObject.optString("author_sex");
                    info.m_songname = jsonObject.optString("song_name");

                    info.m_workId = jsonObject.optString("works_id");
                    info.m_mediaCode = jsonObject.optString("media_code");
                    info.m_worksUrl = jsonObject.optString("works_media_url");

                    info.rank_no = jsonObject.optInt("rank_no");
                    info.time_stamp =  jsonObject.optString("time_stamp");
                    info.m_isVideo = jsonObject.optInt("if_mv");
                    info.m_remoteVideoUrl = jsonObject.optString("works_mv_url");

                    response.m_boardList.add(info);
                }

            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }

        return ERR_SUCCESS;
    }


    /**
     * Reads home subject entries; special_id is an integer while the other special_* fields are
     * text, and the list is empty rather than null when works_special_list is absent.
     */
    public static int parse(String str, QueryHomeSubject response) {
        try {
            JSONObject json = new JSONObject(str);
            JSONArray jsonArray = null;
            JSONObject jsonObject = null;

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_works_special = new ArrayList<HomeSubjectInfo>();

                jsonArray = json.optJSONArray("works_special_list");
                if (jsonArray == null) {
                    return ERR_SUCCESS;
                }

                int length = jsonArray.length();

                for (int index=0; index<length; index++) {
                    HomeSubjectInfo info = new HomeSubjectInfo();
                    jsonObject = jsonArray.optJSONObject(index);
                    if (jsonObject == null)
                        continue;
                    info.m_special_id = jsonObject.optInt("special_id");
                    info.m_special_name = jsonObject.optString("special_name");
                    info.m_special_logo = jsonObject.optString("special_logo");
                    info.m_special_info = jsonObject.optString("special_info");
                    info.m_special_type = jsonObject.optString("special_type");

                    response.m_works_special.add(info);
                }
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }

        return ERR_SUCCESS;
    }


    /**
     * HomeTagInfo holds its own result code; grade name and three rank values are read from the
     * top level on success.
     */
    public static int parse(String str, HomeTagInfo response) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.grade_name = json.optString("grade_name");
                response.rank_no = json.optInt("rank_no");
                response.high_rank = json.optInt("high_rank");
                response.new_rank = json.optInt("new_rank");
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }

        return ERR_SUCCESS;
    }


    /**
     * The result code is kept only in a local variable, not stored on response, so callers learn
     * the outcome solely from the return value; works_id is read as an integer.
     */
    public static int parse(String str, PlayingActInfo response) {
        try {
            JSONObject json = new JSONObject(str);

            int result = json.optInt(FIELD_RESULT);
            if (result == 0) {
                JSONObject obj = json.optJSONObject("works_activity_info");
                response.works_id = obj.optInt("works_id");
                response.activity_code = obj.optString("activity_code");
                response.zone_code = obj.optString("zone_code");
                response.activity_make = obj.optString("activity_make");
                response.vote_count = obj.optInt("vote_count");
                response.activity_name = obj.optString("activity_name");
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }

        return ERR_SUCCESS;
    }


    /**
     * Stores the unread comment count from no_read_Comment_count, the same mixed-case key used in
     * the works-detail parses.
     */
    public static int parse(String str, QueyUserUnread response) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.count = json.optInt("no_read_Comment_count");
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }

        return ERR_SUCCESS;
    }


    /**
     * Reads activity modules into PopularizeInfo, skipping non-object elements; the list is
     * created first, so an absent activity_module_list gives an empty list.
     */
    public static int parse(String str, QueryPopularize response) {
        try {
            JSONObject json = new JSONObject(str);
            JSONObject jsonObject = null;
            JSONArray jsonArray = null;

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_popularize_list = new ArrayList<PopularizeInfo>();
                jsonArray = json.optJSONArray("activity_module_list");
                if (jsonArray == null) {
                    return ERR_SUCCESS;
                }

                int length = jsonArray.length();
                for (int i=0; i<length; i++) {
                    PopularizeInfo info = new PopularizeInfo();
                    jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject == null)
                        continue;
                    info.act_code = jsonObject.optString("activity_code");
                    info.act_name = jsonObject.optString("activity_name");
                    info.act_logo = jsonObject.optString("activity_logo");
                    // activity_status is read as an integer into act_make, while the text key
                    // activity_make goes to zone_make, so the two similar names map to different
                    // fields.
                    info.act_make = jsonObject.optInt("activity_status");
                    info.isPublic = jsonObject.optInt("activity_if_open");
                    info.zone_count = jsonObject.optInt("zone_count");
                    info.zone_code = jsonObject.optString("zone_code");
                    info.zone_make = jsonObject.optString("activity_make");
                    info.province_code = jsonObject.optString("province_code");
                    info.if_main_view = jsonObject.optInt("if_main_view");
                    info.main_view_logo = jsonObject.optString("main_view_logo");
                    info.module_type = jsonObject.optInt("module_type");
                    info.zone_url = jsonObject.optString("zone_url");
                    info.board_order_type = jsonObject.optString("board_order_type");
                    info.group_count = jsonObject.optInt("group_count");
                    info.group_code = jsonObject.optString("group_code");
                    info.rule_url = jsonObject.optString("rule_url");
                    info.order_type = jsonObject.optInt("order_type");
                    info.mActStart = jsonObject.optString("activity_start_time");
                    info.mActEnd = jsonObject.optString("activity_end_time");
                    // elements_list is kept as raw text in mCollocatetJson: optString turns a JSON
                    // array into its JSON text, so the caller can parse it later.
                    info.mCollocatetJson = jsonObject.optString("elements_list");
                    // insert "/version_lv2" before the last path segment of the logo url
                    if (null != info.act_logo && info.act_logo.length() > 5) {
                        int subLength = info.act_logo.lastIndexOf("/");
                        if (subLength > 0) {
                            String head = info.act_logo.substring(0, subLength);
                            String end = info.act_logo.substring(subLength);
                            info.act_logo = head + "/version_lv2" + end;
                        }
                    }
                    response.m_popularize_list.add(info);
                }
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }

        return ERR_SUCCESS;
    }


    /**
     * Reads activity zones into PopularizeActZoonInfo, including board order type, group count and
     * code, and order type; the list is created first, so an absent activity_zone_list returns an
     * empty list with success.
     */
    public static int parse(String str, QueryPopularizeZoon response) {
        try {
            JSONObject json = new JSONObject(str);
            JSONObject jsonObject = null;
            JSONArray jsonArray = null;

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_popularize_zoon_list = new ArrayList<PopularizeActZoonInfo>();

                jsonArray = json.optJSONArray("activity_zone_list");
                if (jsonArray == null) {
                    return ERR_SUCCESS;
                }

                int length = jsonArray.length();
                for (int i=0; i<length; i++) {
                    PopularizeActZoonInfo info = new PopularizeActZoonInfo();
                    jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject == null)
                        continue;

                    info.activity_code = jsonObject.optString("activity_code");
                    info.zone_code = jsonObject.optString("zone_code");
                    info.zone_name = jsonObject.optString("zone_name");
                    info.zone_logo = jsonObject.optString("zone_logo");
                    info.zone_url = jsonObject.optString("zone_url");
                    info.activity_make = jsonObject.optString("activity_make");
                    info.make_desc = jsonObject.optString("make_desc");

                    info.board_order_type = jsonObject.optString("board_order_type");
                    info.group_count = jsonObject.optInt("group_count");
                    info.group_code = jsonObject.optString("group_code");
                    info.order_type = jsonObject.optInt("order_type");

                    response.m_popularize_zoon_list.add(info);
                }

            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }

        return ERR_SUCCESS;
    }


    /**
     * Reads a three-level structure: a flat list of the user's activities, then every activity
     * with its zones and each zone's make groups; share_info is taken from the top level and again
     * per activity.
     */
    public static int parse(String str, QueryPopularizeUpload response) {
        try {
            JSONObject json = new JSONObject(str);
            JSONObject jsonObject = null;
            JSONArray jsonArray = null;

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.share_info = json.optString("share_info");

                // The user activity list is created before its lookup and filled only when
                // user_activity_list is present; its absence does not stop the second list from
                // being read.
                response.user_activity_list = new ArrayList<PopularizeUploadInfo>();
                jsonArray = json.optJSONArray("user_activity_list");
                if (jsonArray != null) {
                    int length = jsonArray.length();
                    for (int i=0; i<length; i++) {
                        PopularizeUploadInfo info = new PopularizeUploadInfo();
                        jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject == null)
                            continue;

                        info.activity_code = jsonObject.optString("activity_code");
                        info.activity_name = jsonObject.optString("activity_name");
                        info.zone_code = jsonObject.optString("zone_code");
                        info.activity_make = jsonObject.optString("activity_make");
                        info.share_info = jsonObject.optString("share_info");

                        response.user_activity_list.add(info);
                    }
                }

                // user_all_activity_list is created before the null check, so even when the key is
                // absent callers receive an empty list together with ERR_SUCCESS.
                JSONArray allJsonArray = json.optJSONArray("user_all_activity_list");
                response.user_all_activity_list = new ArrayList<UploadActInfo>();
                if (allJsonArray == null) {
                    return ERR_SUCCESS;
                }

                int length = allJsonArray.length();
                for (int i=0; i<length; i++) {
                    UploadActInfo info = new UploadActInfo();
                    jsonObject = allJsonArray.optJSONObject(i);
                    if (jsonObject == null)
                        continue;

                    info.activity_code = jsonObject.optString("activity_code");
                    info.activity_name = jsonObject.optString("activity_name");

                    // Each activity gets an empty zone list before its zones are read, and each
                    // zone an empty group list, so no level is left null.
                    info.activity_zone_list = new ArrayList<UploadZoonInfo>();

                    JSONArray zoonJsonArray = jsonObject.optJSONArray("activity_zone_list");
                    if (zoonJsonArray != null) {
                        int len = zoonJsonArray.length();
                        for (int j=0; j<len; j++) {
                            UploadZoonInfo zoonInfo = new UploadZoonInfo();
                            JSONObject zoonJsonObject = zoonJsonArray.optJSONObject(j);
                            // Non-object zones and groups are skipped at their own level only; the
                            // enclosing activity or zone is still added.
                            if (zoonJsonObject == null)
                                continue;

                            zoonInfo.zone_code = zoonJsonObject.optString("zone_code");
                            zoonInfo.zone_name = zoonJsonObject.optString("zone_name");
                            zoonInfo.zone_make = zoonJsonObject.optString("zone_make");
                            zoonInfo.zone_share_info = zoonJsonObject.optString("zone_share_info");

                            zoonInfo.activity_make_groups = new ArrayList<UploadGroupInfo>();
                            JSONArray jsonArr = zoonJsonObject.optJSONArray("activity_make_groups");
                            if (jsonArr != null) {
                                int lenXX = jsonArr.length();
                                for (int k=0; k<lenXX; k++) {
                                    UploadGroupInfo groupInfo = new UploadGroupInfo();
                                    JSONObject groupObject = jsonArr.optJSONObject(k);
                                    if (groupObject == null)
                                        continue;

                                    groupInfo.group_code = groupObject.optString("group_code");
                                    groupInfo.group_name = groupObject.optString("group_name");

                                    zoonInfo.activity_make_groups.add(groupInfo);
                                }
                            }
                            info.activity_zone_list.add(zoonInfo);
                        }
                    }
                    response.user_all_activity_list.add(info);
                }

            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }

        return ERR_SUCCESS;
    }


    /**
     * Reads an activity's songs, copying only code, name and singer. Unlike the two-argument
     * song-list overload, no media code is skipped and an absent activity_song_list counts as
     * success; the extra boolean parameter is what selects this overload.
     */
    public static int parse(String str, QuerySongListResponsePackage response, boolean isTV) {
        try {
            JSONObject json = new JSONObject(str);
            JSONObject jsonObject = null;
            JSONArray jsonArray = null;

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_page_response = new PageResponse();
                response.m_page_response.m_page_code = json.optInt(FIELD_PAGE_CODE);
                response.m_page_response.m_page_count = json.optInt(FIELD_PAGE_COUNT);

                response.m_song_list = new ArrayList<SongMediaInfo>();

                jsonArray = json.optJSONArray("activity_song_list");
                if (jsonArray == null) {
                    return ERR_SUCCESS;
                }

                int length = jsonArray.length();

                for (int index=0; index<length; index++) {
                    SongMediaInfo info = new SongMediaInfo();
                    jsonObject = jsonArray.optJSONObject(index);
                    if (jsonObject == null)
                        continue;

                    info.m_media_code = jsonObject.optString("media_code");
                    info.m_media_name = jsonObject.optString("media_name");
                    info.m_singer_name = jsonObject.optString("singer_name");
                    response.m_song_list.add(info);
                }

            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }

        return ERR_SUCCESS;
    }


    /**
     * Reads an activity zone's home view: top-level flags and codes, optional zone details, the
     * zone's works, the user's zone entries and the make groups with their ordering options, each
     * list created empty before its lookup.
     */
    public static int parse(String str, QueryPopularizeHome response) {
        try {
            JSONObject json = new JSONObject(str);
            JSONObject jsonObject = null;
            JSONArray jsonArray = null;

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.if_user_have_logo = json.optInt("if_user_have_logo");
                response.page_code = json.optInt(FIELD_PAGE_CODE);
                response.page_count = json.optInt(FIELD_PAGE_COUNT);
                response.if_allow_upload = json.optInt("if_allow_upload");
                response.order_type = json.optInt("order_type");
                // Each key is read exactly as spelled, including if_restrict_sctivity_song and
                // if_allow_sing_up, since lookups must match the server text.
                response.if_restrict_sctivity_song = json.optInt("if_restrict_sctivity_song");
                response.if_allow_vote = json.optInt("if_allow_vote");
                response.group_code = json.optString("group_code");
                response.if_allow_sing_up = json.optInt("if_allow_sing_up");

                jsonObject = json.optJSONObject("activity_zone_infos");
                // An empty activity_zone_infos object counts as absent, so mZoonInfo stays unset
                // rather than holding blank fields.
                if (jsonObject != null && jsonObject.length() != 0) {
                    response.mZoonInfo = new PopularizeHomeZoonInfo();
                    response.mZoonInfo.activity_code = jsonObject.optString("activity_code");
                    response.mZoonInfo.zone_code = jsonObject.optString("zone_code");
                    response.mZoonInfo.zone_name = jsonObject.optString("zone_name");

                    response.mZoonInfo.activity_name = jsonObject.optString("activity_name");
                    response.mZoonInfo.activity_make = jsonObject.optString("activity_make");
                    response.mZoonInfo.rule_url = jsonObject.optString("rule_url");
                    response.mZoonInfo.activity_infos = jsonObject.optString("activity_infos");
                    response.mZoonInfo.activity_agreement = jsonObject.optString("activity_agreement");
                    response.mZoonInfo.if_allow_attend_zone = jsonObject.optInt("if_allow_attend_zone");
                    response.mZoonInfo.progress_desc = jsonObject.optString("progress_desc");
                    response.mZoonInfo.progress_url = jsonObject.optString("progress_url");
                }

                response.mWorksInfo = new ArrayList<PopularizeWorksInfo>();
                jsonArray = json.optJSONArray("activity_zone_works_list");
                if (jsonArray != null) {
                    int length = jsonArray.length();
                    for (int i=0; i<length; i++) {
                        PopularizeWorksInfo info = new PopularizeWorksInfo();
                        jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject == null)
                            continue;
                        info.user_id = jsonObject.optString("user_id");
                        info.works_id = jsonObject.optInt("works_id");
                        info.media_code = jsonObject.optString("media_code");
                        info.works_media_url = jsonObject.optString("works_media_url");
                        info.works_name = jsonObject.optString("works_name");
                        info.name = jsonObject.optString("name");
                        info.logo = jsonObject.optString("logo");
                        // vote_count is read as text here while works_id is an integer, so the two
                        // tallies cannot be compared without conversion.
                        info.vote_count = jsonObject.optString("vote_count");
                        info.m_isVideo = jsonObject.optInt("if_mv");
                        info.m_remoteVideoUrl = jsonObject.optString("works_mv_url");

                        response.mWorksInfo.add(info);
                    }
                }

                response.mUserInfo = new ArrayList<PopularizeUserInfo>();
                JSONArray jsonArr = json.optJSONArray("user_activity_infos");
                if (jsonArr != null) {
                    int length = jsonArr.length();
                    for (int i=0; i<length; i++) {
                        PopularizeUserInfo info = new PopularizeUserInfo();
                        jsonObject = jsonArr.optJSONObject(i);
                        if (jsonObject == null)
                            continue;

                        info.activity_make = jsonObject.optString("activity_make");
                        info.zone_code = jsonObject.optString("zone_code");
                        info.zone_name = jsonObject.optString("zone_name");

                        response.mUserInfo.add(info);
                    }
                }

                response.activity_make_groups = new ArrayList<UploadGroupInfo>();

                JSONArray jsonArrX = json.optJSONArray("activity_make_groups");

                if (jsonArrX != null) {
                    int length = jsonArrX.length();
                    for (int i=0; i<length; i++) {
                        UploadGroupInfo groupInfo = new UploadGroupInfo();
                        JSONObject groupObject = jsonArrX.optJSONObject(i);
                        if (groupObject == null)
                            continue;

                        groupInfo.group_code = groupObject.optString("group_code");
                        groupInfo.group_name = groupObject.optString("group_name");
                        groupInfo.orderItems = new ArrayList<UploadGroupInfo.GroupOrder>();

                        JSONArray orderArr = groupObject.optJSONArray("activity_make_group_orders");
                        if (orderArr != null) {
                            int lenXX = orderArr.length();
                            for (int k=0; k<lenXX; k++) {
                                // GroupOrder is a non-static inner class, so each order is created
                                // through its owning groupInfo and tied to that instance; a null
                                // order element is still allocated before being skipped.
                                UploadGroupInfo.GroupOrder order = groupInfo.new GroupOrder();
                                JSONObject orderObject = orderArr.optJSONObject(k);
                                if (orderObject == null)
                                    continue;

                                order.order_type = orderObject.optInt("order_type");
                                order.order_name = orderObject.optString("order_name");

                                groupInfo.orderItems.add(order);
                            }
                        }

                        response.activity_make_groups.add(groupInfo);
                    }
                }

            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }

        return ERR_SUCCESS;
    }

    /**
     * 圣诞树数据
     *
     */
    public static int parse(String str, ChristmasInfo christmasInfo){
        // Reads recommended works and element groups into the ChristmasInfo; on a nonzero result
        // both lists stay unset and ERR_EXCEPTION is returned.
        try {
            JSONObject json = new JSONObject(str);
            JSONObject jsonObject = null;
            JSONArray jsonArray = null;

            christmasInfo.result = json.optInt(FIELD_RESULT);
            if(christmasInfo.result == 0){
                christmasInfo.recommend_works_list = new ArrayList<WorksInfo>();
                jsonArray = json.optJSONArray("recommend_works_list");
                if(jsonArray != null){
                    int length = jsonArray.length();
                    for (int i=0; i<length; i++) {
                        WorksInfo info = new WorksInfo();
                        jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject == null){
                            continue;
                        }

                        // works_id is read as a number and converted to text, so 42 gives "42" and
                        // a missing id gives "0".
                        info.m_works_id = jsonObject.optInt(FIELD_WORKS_ID)+"";
                        info.m_works_name = jsonObject.optString(FIELD_WORKS_NAME);
                        info.m_user_id = jsonObject.optString(FIELD_USER_ID);
                        info.m_media_code = jsonObject.optString("media_code");
                        info.m_user_nick_name = jsonObject.optString("user_nick_name");
                        info.m_local_works_id = jsonObject.optString(FIELD_LOCAL_WORKS_ID);
                        info.is_open = jsonObject.optInt(FIELD_IS_OPEN);
                        info.m_time_stamp = jsonObject.optString(FIELD_TIME_STAMP);
                        info.m_works_media_url = jsonObject.optString(FIELD_WORKS_MEDIA_URL);
                        info.m_listen_count = jsonObject.optInt("listen_count");
                        info.m_comment_count = jsonObject.optInt("comment_count");
                        info.m_noread_commend_count = jsonObject.optInt("no_read_Comment_count");
                        info.m_mark = jsonObject.optInt("mark");
                        info.m_defeat = jsonObject.optString("defeat_persone");
                        info.m_isVideo = jsonObject.optInt("if_mv");
                        info.m_remoteVideoUrl = jsonObject.optString("works_mv_url");

                        christmasInfo.recommend_works_list.add(info);
                    }
                }

                // Element groups are kept twice, in order in elements_list and by element_type in
                // elements_map, so a type lookup does not need a scan.
                christmasInfo.elements_list = new ArrayList<ChristmasElementList>();
                christmasInfo.elements_map = new HashMap<String,ChristmasElementList>();

                jsonArray = json.optJSONArray("elements_list");
                if(jsonArray != null){
                    int length = jsonArray.length();
                    for (int i=0; i<length; i++) {
                        ChristmasElementList elementList = new ChristmasElementList();
                        jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject == null){
                            continue;
                        }

                        elementList.element_type = jsonObject.optString("element_type");

                        elementList.elements = new ArrayList<ChristmasElement>();
                        JSONArray array = jsonObject.optJSONArray("elements");
                        if(array != null){
                            for(int j = 0;j< array .length();j++){
                                ChristmasElement element = new ChristmasElement();
                                // The inner loop reuses jsonObject for the element objects; that
                                // is harmless because the outer loop fetches its own group again
                                // at the top of each pass.
                                jsonObject = array.optJSONObject(j);
                                if (jsonObject == null){
                                    continue;
                                }

                                element.element_id = jsonObject.optInt("element_id");
                                element.element_name = jsonObject.optString("element_name");
                                element.element_value = jsonObject.optString("element_value");
                                // The element's colour is read from words_color, not
                                // element_color.
                                element.element_color = jsonObject.optString("words_color");

                                elementList.elements.add(element);
                            }
                        }


                        // Duplicate element_type values keep every group in elements_list, but the
                        // map holds only the last group for that type; e.g. two groups typed star
                        // give two list entries and one map entry pointing at the second.
                        christmasInfo.elements_map.put(elementList.element_type, elementList);
                        christmasInfo.elements_list.add(elementList);
                    }

                }
            }else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }

        return ERR_SUCCESS;
    }




    /**
     * Reads works_info_list whose entries are flat works objects, with no nested works_info or
     * comments, so each WorksDetail gets only m_works_info and its comment list stays unset; the
     * boolean parameter selects this overload over the nested-layout one.
     */
    public static int parse(String str, QueryWorksDetailListResponsePackage response, boolean isTV) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_page_response = new PageResponse();
                response.m_page_response.m_page_code = json.optInt(FIELD_PAGE_CODE);
                response.m_page_response.m_page_count = json.optInt(FIELD_PAGE_COUNT);
                response.m_lst_works_detail = new ArrayList<WorksDetail>();

                JSONArray jsonArray = json.optJSONArray("works_info_list");
                if (jsonArray == null) {
                    return ERR_SUCCESS;
                }

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    WorksDetail worksDetail = new WorksDetail();
                    worksDetail.m_works_info = new WorksInfo();
                    // The numeric id is turned into text, so a missing works_id is stored as "0"
                    // rather than empty.
                    worksDetail.m_works_info.m_works_id = (obj.optInt(FIELD_WORKS_ID) + "");
                    worksDetail.m_works_info.m_works_name = obj.optString(FIELD_WORKS_NAME);
                    worksDetail.m_works_info.m_user_id = obj.optString(FIELD_USER_ID);
                    worksDetail.m_works_info.m_media_code = obj.optString("media_code");
                    worksDetail.m_works_info.m_user_nick_name = obj.optString("user_nick_name");
                    worksDetail.m_works_info.m_local_works_id = obj.optString(FIELD_LOCAL_WORKS_ID);
                    worksDetail.m_works_info.is_open = obj.optInt(FIELD_IS_OPEN);
                    worksDetail.m_works_info.m_time_stamp = obj.optString(FIELD_TIME_STAMP);
                    worksDetail.m_works_info.m_works_media_url = obj.optString(FIELD_WORKS_MEDIA_URL);
                    worksDetail.m_works_info.m_listen_count = obj.optInt("listen_count");
                    worksDetail.m_works_info.m_comment_count = obj.optInt("comment_count");
                    worksDetail.m_works_info.m_noread_commend_count = obj.optInt("no_read_Comment_count");
                    worksDetail.m_works_info.m_mark = obj.optInt("mark");
                    worksDetail.m_works_info.m_defeat = obj.optString("defeat_persone");
                    worksDetail.m_works_info.m_isVideo = obj.optInt("if_mv");
                    worksDetail.m_works_info.m_remoteVideoUrl = obj.optString("works_mv_url");

                    response.m_lst_works_detail.add(worksDetail);
                }
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }


    /**
     * Same flat works layout as above but read from works_list; page info and an empty detail list
     * are set before the array lookup, so an absent array returns success with no entries.
     */
    public static int parse(String str, QueryUserWorksResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_page_response = new PageResponse();
                response.m_page_response.m_page_code = json.optInt(FIELD_PAGE_CODE);
                response.m_page_response.m_page_count = json.optInt(FIELD_PAGE_COUNT);
                response.m_lst_works_detail = new ArrayList<WorksDetail>();

                JSONArray jsonArray = json.optJSONArray("works_list");
                if (jsonArray == null) {
                    return ERR_SUCCESS;
                }

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    WorksDetail worksDetail = new WorksDetail();
                    worksDetail.m_works_info = new WorksInfo();
                    worksDetail.m_works_info.m_works_id = (obj.optInt(FIELD_WORKS_ID) + "");
                    worksDetail.m_works_info.m_works_name = obj.optString(FIELD_WORKS_NAME);
                    worksDetail.m_works_info.m_user_id = obj.optString(FIELD_USER_ID);
                    worksDetail.m_works_info.m_media_code = obj.optString("media_code");
                    worksDetail.m_works_info.m_user_nick_name = obj.optString("user_nick_name");
                    worksDetail.m_works_info.m_local_works_id = obj.optString(FIELD_LOCAL_WORKS_ID);
                    worksDetail.m_works_info.is_open = obj.optInt(FIELD_IS_OPEN);
                    worksDetail.m_works_info.m_time_stamp = obj.optString(FIELD_TIME_STAMP);
                    worksDetail.m_works_info.m_works_media_url = obj.optString(FIELD_WORKS_MEDIA_URL);
                    worksDetail.m_works_info.m_listen_count = obj.optInt("listen_count");
                    worksDetail.m_works_info.m_comment_count = obj.optInt("comment_count");
                    worksDetail.m_works_info.m_noread_commend_count = obj.optInt("no_read_Comment_count");
                    worksDetail.m_works_info.m_mark = obj.optInt("mark");
                    worksDetail.m_works_info.m_defeat = obj.optString("defeat_persone");
                    worksDetail.m_works_info.m_isVideo = obj.optInt("if_mv");
                    worksDetail.m_works_info.m_remoteVideoUrl = obj.optString("works_mv_url");

                    response.m_lst_works_detail.add(worksDetail);
                }
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }


    /**
     * Reuses QueryPopularizeHome for another reply: event_id fills group_code and the player_info
     * array fills mWorksInfo, with phone_id added per entry; zone details, user entries and make
     * groups are not touched, so they keep their previous values.
     */
    public static int parseChildMV(String str, QueryPopularizeHome response) {
        try {
            JSONObject json = new JSONObject(str);
            JSONObject jsonObject = null;
            JSONArray jsonArray = null;

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.page_code = json.optInt(FIELD_PAGE_CODE);
                response.page_count = json.optInt(FIELD_PAGE_COUNT);
                response.group_code = json.optString("event_id");

                response.mWorksInfo = new ArrayList<PopularizeWorksInfo>();
                jsonArray = json.optJSONArray("player_info");
                if (jsonArray != null) {
                    int length = jsonArray.length();
                    for (int i=0; i<length; i++) {
                        PopularizeWorksInfo info = new PopularizeWorksInfo();
                        jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject == null)
                            continue;
                        info.user_id = jsonObject.optString("user_id");
                        info.works_id = jsonObject.optInt("works_id");
                        info.media_code = jsonObject.optString("media_code");
                        info.works_media_url = jsonObject.optString("works_media_url");
                        info.works_name = jsonObject.optString("works_name");
                        info.name = jsonObject.optString("name");
                        info.logo = jsonObject.optString("logo");
                        info.vote_count = jsonObject.optString("vote_count");
                        info.phone_id = jsonObject.optString("phone_id");

                        response.mWorksInfo.add(info);
                    }
                }

            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }

        return ERR_SUCCESS;
    }


    /**
     * Reads a zone view like the activity-home parse, plus a teacher code, a teacher list and a
     * list of teacher remarks; each list is created empty before its lookup, so absent keys give
     * empty lists.
     */
    public static int parse(String str, QueryFindSoundTeacher response) {
        try {
            JSONObject json = new JSONObject(str);
            JSONObject jsonObject = null;
            JSONArray jsonArray = null;

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.page_code = json.optInt(FIELD_PAGE_CODE);
                response.page_count = json.optInt(FIELD_PAGE_COUNT);

                response.order_type = json.optInt("order_type");
                response.if_allow_vote = json.optInt("if_allow_vote");
                response.group_code = json.optString("group_code");
                // teacher_code at the top level is separate from the teacher_code carried by each
                // teacher and remark entry.
                response.teacher_code = json.optString("teacher_code");

                jsonObject = json.optJSONObject("activity_zone_infos");
                if (jsonObject != null && jsonObject.length() != 0) {
                    response.mZoonInfo = new PopularizeHomeZoonInfo();
                    response.mZoonInfo.activity_code = jsonObject.optString("activity_code");
                    response.mZoonInfo.zone_code = jsonObject.optString("zone_code");
                    response.mZoonInfo.zone_name = jsonObject.optString("zone_name");

                    response.mZoonInfo.activity_name = jsonObject.optString("activity_name");
                    response.mZoonInfo.activity_make = jsonObject.optString("activity_make");
                    response.mZoonInfo.rule_url = jsonObject.optString("rule_url");
                    response.mZoonInfo.activity_infos = jsonObject.optString("activity_infos");
                    response.mZoonInfo.activity_agreement = jsonObject.optString("activity_agreement");
                    response.mZoonInfo.if_allow_attend_zone = jsonObject.optInt("if_allow_attend_zone");
                    response.mZoonInfo.progress_desc = jsonObject.optString("progress_desc");
                    response.mZoonInfo.progress_url = jsonObject.optString("progress_url");
                }

                response.mWorksInfo = new ArrayList<PopularizeWorksInfo>();
                jsonArray = json.optJSONArray("activity_zone_works_list");
                if (jsonArray != null) {
                    int length = jsonArray.length();
                    for (int i=0; i<length; i++) {
                        PopularizeWorksInfo info = new PopularizeWorksInfo();
                        jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject == null)
                            continue;
                        info.user_id = jsonObject.optString("user_id");
                        info.works_id = jsonObject.optInt("works_id");
                        info.media_code = jsonObject.optString("media_code");
                        info.works_media_url = jsonObject.optString("works_media_url");
                        info.works_name = jsonObject.optString("works_name");
                        info.name = jsonObject.optString("name");
                        info.logo = jsonObject.optString("logo");
                        info.vote_count = jsonObject.optString("vote_count");

                        response.mWorksInfo.add(info);
                    }
                }

                response.activity_make_groups = new ArrayList<UploadGroupInfo>();

                JSONArray jsonArrX = json.optJSONArray("activity_make_groups");

                if (jsonArrX != null) {
                    int length = jsonArrX.length();
                    for (int i=0; i<length; i++) {
                        UploadGroupInfo groupInfo = new UploadGroupInfo();
                        JSONObject groupObject = jsonArrX.optJSONObject(i);
                        if (groupObject == null)
                            continue;

                        groupInfo.group_code = groupObject.optString("group_code");
                        groupInfo.group_name = groupObject.optString("group_name");
                        groupInfo.orderItems = new ArrayList<UploadGroupInfo.GroupOrder>();

                        // Group ordering options are read exactly as in the activity-home parse,
                        // each GroupOrder created through its owning group.
                        JSONArray jsonArr = groupObject.optJSONArray("activity_make_group_orders");
                        if (jsonArr != null) {
                            int lenXX = jsonArr.length();
                            for (int k=0; k<lenXX; k++) {
                                UploadGroupInfo.GroupOrder order = groupInfo.new GroupOrder();
                                JSONObject orderObject = jsonArr.optJSONObject(k);
                                if (orderObject == null)
                                    continue;

                                order.order_type = orderObject.optInt("order_type");
                                order.order_name = orderObject.optString("order_name");

                                groupInfo.orderItems.add(order);
                            }
                        }

                        response.activity_make_groups.add(groupInfo);
                    }
                }

                response.teacher_list = new ArrayList<FindSoundTeacherInfo>();

                jsonArray = json.optJSONArray("teacher_list");
                if (jsonArray != null) {
                    int length = jsonArray.length();
                    for (int i=0; i< length; i++) {
                        FindSoundTeacherInfo info = new FindSoundTeacherInfo();
                        jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject == null)
                            continue;

                        info.teacher_code = jsonObject.optString("teacher_code");
                        info.teacher_name = jsonObject.optString("teacher_name");
                        info.teacher_logo = jsonObject.optString("teacher_logo");
                        info.teacher_desc = jsonObject.optString("teacher_desc");

                        response.teacher_list.add(info);
                    }
                }

                response.teacher_remark_list = new ArrayList<FindSoundTeacherRemarkInfo>();

                jsonArray = json.optJSONArray("teacher_remark_list");
                if (jsonArray != null) {
                    int length = jsonArray.length();
                    for (int i=0; i< length; i++) {
                        FindSoundTeacherRemarkInfo info = new FindSoundTeacherRemarkInfo();
                        jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject == null)
                            continue;

                        info.teacher_code = jsonObject.optString("teacher_code");
                        info.teacher_name = jsonObject.optString("teacher_name");
                        info.teacher_logo = jsonObject.optString("teacher_logo");
                        info.teacher_desc = jsonObject.optString("teacher_desc");
                        info.name = jsonObject.optString("name");
                        info.works_name = jsonObject.optString("works_name");
                        // grade and minute_time are integers; the remark's other fields are text,
                        // including voice_comment.
                        info.grade = jsonObject.optInt("grade");
                        info.voice_comment = jsonObject.optString("voice_comment");
                        info.minute_time = jsonObject.optInt("minute_time");

                        response.teacher_remark_list.add(info);
                    }
                }
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }

        return ERR_SUCCESS;
    }


    /**
     * Appends teachers from star_list to the caller's list without clearing it, so repeated calls
     * accumulate entries; the server code is not stored anywhere and shows only as the return
     * value.
     */
    public static int parse(String str, ArrayList<FindSoundTeacherInfo> response) {
        try {
            JSONObject json = new JSONObject(str);
            JSONObject jsonObject = null;
            JSONArray jsonArray = null;

            int result = json.optInt(FIELD_RESULT);
            if (result == 0) {
                jsonArray = json.optJSONArray("star_list");
                if (jsonArray != null) {
                    int length = jsonArray.length();
                    for (int i=0; i< length; i++) {
                        FindSoundTeacherInfo info = new FindSoundTeacherInfo();
                        jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject == null)
                            continue;

                        info.teacher_code = jsonObject.optString("teacher_code");
                        info.teacher_name = jsonObject.optString("teacher_name");
                        info.teacher_logo = jsonObject.optString("teacher_logo");
                        info.teacher_desc = jsonObject.optString("teacher_desc");

                        response.add(info);
                    }
                }
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }

        return ERR_SUCCESS;
    }


    /**
     * Reads a page of user board entries; exp_val is kept as text here while the player-info
     * parses read it as an integer.
     */
    public static int parse(String str, QueryUserBoardListResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);
            JSONObject jsonObject = null;
            JSONArray jsonArray = null;

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.pageCode = json.optInt(FIELD_PAGE_CODE);
                response.pageCount = json.optInt(FIELD_PAGE_COUNT);

                response.boardUserList = new ArrayList<UserBoardInfo>();

                jsonArray = json.optJSONArray("board_list");
                if (jsonArray != null) {
                    int length = jsonArray.length();
                    for (int i=0; i< length; i++) {
                        UserBoardInfo info = new UserBoardInfo();
                        jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject == null)
                            continue;

                        info.gradeName = jsonObject.optString("grade_name");
                        info.nickName = jsonObject.optString("nick_name");
                        info.rankNO = jsonObject.optInt("rank_no");
                        info.userExp = jsonObject.optString("exp_val");
                        info.userID = jsonObject.optString("user_id");
                        info.userLogo = jsonObject.optString("logo");
                        info.userSex = jsonObject.optString("sex");
                        info.userFans = jsonObject.optInt("fans_count");
                        info.follow_count = jsonObject.optInt("follow_count");
                        info.flower_count = jsonObject.optInt("flower_count");
                        response.boardUserList.add(info);
                    }
                }
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }

        return ERR_SUCCESS;
    }


    /**
     * Song spellings take priority: when song_spell_brief_list has entries the method fills the
     * list and returns at once, and singer_spell_brief_list is read only when the song list is
     * missing or empty. If neither has entries, m_spell_brief_list is left unset and success is
     * still returned.
     */
    public static int parse(String str, QueryAllMusicSpellBriefResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);
            JSONArray jsonArray = null;
            JSONObject jsonObject = null;

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                jsonArray = json.optJSONArray("song_spell_brief_list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    // The list is sized to the array length up front; null elements are skipped,
                    // so it can end up shorter than that capacity.
                    response.m_spell_brief_list = new ArrayList<MusicSpellBriefInfo>(jsonArray.length());

                    for (int i = 0, size = jsonArray.length(); i < size; ++i) {
                        MusicSpellBriefInfo spellBriefInfo = new MusicSpellBriefInfo();
                        jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject != null) {
                            // Song entries use explicit empty defaults, and m_is_singer 0 marks
                            // them as songs.
                            spellBriefInfo.m_id = jsonObject.optString("media_code", "");
                            spellBriefInfo.m_name = jsonObject.optString("media_name", "");
                            spellBriefInfo.m_spell = jsonObject.optString("song_spell", "");
                            spellBriefInfo.m_memo = jsonObject.optString("singer_name", "");
                            spellBriefInfo.m_is_singer = 0;
                            // player_spell fills m_ex_spell, giving song entries a second spelling
                            // beside song_spell.
                            spellBriefInfo.m_ex_spell = jsonObject.optString("player_spell");
                            response.m_spell_brief_list.add(spellBriefInfo);
                        }
                    }

                    return ERR_SUCCESS;
                }

                jsonArray = json.optJSONArray("singer_spell_brief_list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    response.m_spell_brief_list = new ArrayList<MusicSpellBriefInfo>(jsonArray.length());

                    for (int i = 0, size = jsonArray.length(); i < size; ++i) {
                        MusicSpellBriefInfo spellBriefInfo = new MusicSpellBriefInfo();
                        jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject != null) {
                            // Singer entries map singer_id, singer_name and singer_spell onto the
                            // same fields, with type stored in m_memo and m_is_singer set to 1.
                            spellBriefInfo.m_id = jsonObject.optString("singer_id", "");
                            spellBriefInfo.m_name = jsonObject.optString("singer_name", "");
                            spellBriefInfo.m_spell = jsonObject.optString("singer_spell", "");
                            spellBriefInfo.m_memo = jsonObject.optString("type", "");
                            spellBriefInfo.m_is_singer = 1;
                            // Singers have no separate extra spelling, so m_ex_spell repeats
                            // m_spell, letting callers search both fields for either kind of
                            // entry.
                            spellBriefInfo.m_ex_spell =  spellBriefInfo.m_spell;
                            response.m_spell_brief_list.add(spellBriefInfo);
                        }
                    }
                }
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }

    // 扩展正则解析
    public static int parseEx(String data, QueryAllMusicSpellBriefResponsePackage response)
    {
        // Reads the same reply as the JSON version with regular expressions. The outer pattern
        // needs {"result": then digits, a comma, one quoted word key and a bracketed array with no
        // spaces between tokens; group 3 runs to the last ] because .* is greedy. E.g.
        // {"result":0,"singer_spell_brief_list":[{...}]} yields 0, singer_spell_brief_list and the
        // array body.
        Pattern resultpattern = Pattern.compile("\\{\"result\"\\:(\\d*)\\,\"(\\w*)\"\\:\\[(.*)\\]");
        Matcher partenM = resultpattern.matcher(data);
        if(!partenM.find() || partenM.groupCount() != 3)
        	return ERR_EXCEPTION;

        // 解析结果码
        response.result = CommonTools.getNumberFromString(partenM.group(1));
        // The converted code is stored before this test, so a nonzero code is visible in
        // response.result even though ERR_EXCEPTION is returned.
        if (response.result != 0)
        {
            return ERR_EXCEPTION;
        }

        // The list key is compared without regard to case; any key other than the two handled here
        // leaves m_spell_brief_list unset yet returns ERR_SUCCESS.
        if("song_spell_brief_list".equalsIgnoreCase(partenM.group(2)))
        {
            response.m_spell_brief_list = new ArrayList<MusicSpellBriefInfo>();
        	// 解析内部属性
            String otherData = partenM.group(3);
            // Each brace block without a nested closing brace counts as one item; find(start)
            // resets the matcher and searches from the end of the previous block, so items are
            // visited left to right.
            String itemStr = "\\{([^\\}]*)\\}";
            Pattern songSpellpattern = Pattern.compile(itemStr);
            Matcher itemM = songSpellpattern.matcher(otherData);

            // Items must list these five keys in exactly this order with no spaces, each value
            // made only of word characters, which in Java by default means ASCII letters, digits
            // and underscore; an item whose name has a space or a non-ASCII letter is skipped
            // without notice.
            itemStr = "\"media_code\"\\:\"(\\w*)\",\"media_name\"\\:\"(\\w*)\",\"song_spell\"\\:\"(\\w*)\",\"singer_name\"\\:\"(\\w*)\",\"player_spell\"\\:\"(\\w*)\"";
            Pattern songItempattern = Pattern.compile(itemStr);
            int start = 0;
            while(itemM.find(start))
            {
            	String item = itemM.group();
                start = itemM.end();
                Matcher partenInterM = songItempattern.matcher(item);
                if (partenInterM.find() && partenInterM.groupCount() == 5)
                {
                	MusicSpellBriefInfo unit = new MusicSpellBriefInfo();
            		unit.m_id = partenInterM.group(1);
            		unit.m_name = partenInterM.group(2);
            		unit.m_spell = partenInterM.group(3);
            		unit.m_memo = partenInterM.group(4);
            		unit.m_is_singer = 0;
            		unit.m_ex_spell = partenInterM.group(5);
            		response.m_spell_brief_list.add(unit);
                }
            }
        }
        else if("singer_spell_brief_list".equalsIgnoreCase(partenM.group(2)))
        {
            // The singer branch mirrors the song branch: the list is created fresh, and items are
            // split and matched one by one.
            response.m_spell_brief_list = new ArrayList<MusicSpellBriefInfo>();
	       	//解析内部属性
	        String otherData = partenM.group(3);
	        String itemStr = "\\{([^\\}]*)\\}";
	        Pattern songSpellpattern = Pattern.compile(itemStr);
	        Matcher itemM = songSpellpattern.matcher(otherData);

	        // Singer items need singer_id, singer_name, singer_spell and type in this order with
	        // word-character values; other items are dropped.
	        itemStr = "\"singer_id\"\\:\"(\\w*)\",\"singer_name\"\\:\"(\\w*)\",\"singer_spell\"\\:\"(\\w*)\",\"type\"\\:\"(\\w*)\"";
	        Pattern songItempattern = Pattern.compile(itemStr);
	        int start = 0;
	        while(itemM.find(start))
	        {
	        	String item = itemM.group();
	            start = itemM.end();
                Matcher partenInterM = songItempattern.matcher(item);
                if (partenInterM.find() && partenInterM.groupCount() == 4)
                {
	            	MusicSpellBriefInfo unit = new MusicSpellBriefInfo();
	        		unit.m_id = partenInterM.group(1);
	        		unit.m_name = partenInterM.group(2);
	        		unit.m_spell = partenInterM.group(3);
	        		unit.m_memo = partenInterM.group(4);
	        		unit.m_is_singer = 1;
	        		// As in the JSON parse, singers reuse their spelling as the extra spelling and
	        		// are marked with m_is_singer 1.
	        		unit.m_ex_spell = unit.m_spell;
	        		response.m_spell_brief_list.add(unit);
                }
	        }
        }
        return ERR_SUCCESS;
    }

    /**
     * Reads bound accounts as partner and uid pairs; on a result of 0 the list is created even if
     * bound_list is absent, and every parseable reply returns ERR_SUCCESS whatever the server
     * code.
     */
    public static int parse(String str, QueryBoundListResponsePackage response) {

        try {
            JSONObject json = new JSONObject(str);
            JSONArray jsonArray = null;
            JSONObject jsonObject = null;

            int result = json.optInt(FIELD_RESULT);
            response.result = result;
            if (result == 0) {
                jsonArray = json.optJSONArray("bound_list");
                response.m_userBoundList = new ArrayList<BoundInfo>();
                if (jsonArray != null && jsonArray.length() > 0) {

                    for (int i = 0; i < jsonArray.length(); ++i) {
                        jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject != null) {
                            BoundInfo info = new BoundInfo();
                            info.m_partner = jsonObject.optString("partner");
                            info.m_uid = jsonObject.optString("uid");
                            response.m_userBoundList.add(info);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

            return ERR_EXCEPTION;
        }

        return ERR_SUCCESS;
    }

    /**
     * Reads topic and song pairs; the list is created only when topic_song_code_list has entries,
     * and ERR_SUCCESS is returned for any result code.
     */
    public static int parse(String str, QueryAllTopicSongcodeResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);
            JSONArray jsonArray = null;
            JSONObject jsonObject = null;

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                jsonArray = json.optJSONArray("topic_song_code_list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    response.m_lst_topic_media_code = new ArrayList<TopicMediacode>(jsonArray.length());

                    for (int i = 0, size = jsonArray.length(); i < size; ++i) {
                        jsonObject = jsonArray.optJSONObject(i);
                        // The constructor takes topic code, media code, media name and singer name
                        // in that order, each defaulting to empty text.
                        TopicMediacode info = new TopicMediacode(jsonObject
                                .optString("topic_code", ""), jsonObject
                                .optString("media_code", ""), jsonObject
                                .optString("media_name", ""), jsonObject.optString("singer_name", ""));

                        response.m_lst_topic_media_code.add(info);
                    }

                    return ERR_SUCCESS;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }

    /**
     * Reads the same topic_song_code_list as the reply above but into MusicSpellBriefInfo entries
     * marked as songs; no spelling key is read, so m_spell and m_ex_spell keep their defaults.
     */
    public static int parse(String str, QueryAllMusicSpellByTopicResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);
            JSONArray jsonArray = null;
            JSONObject jsonObject = null;

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                jsonArray = json.optJSONArray("topic_song_code_list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    response.m_spell_brief_list = new ArrayList<MusicSpellBriefInfo>(jsonArray.length());

                    for (int i = 0, size = jsonArray.length(); i < size; ++i) {
                        jsonObject = jsonArray.optJSONObject(i);
                        MusicSpellBriefInfo info = new MusicSpellBriefInfo();
                        info.m_id = jsonObject.optString("media_code", "");
                        info.m_name = jsonObject.optString("media_name", "");
                        info.m_memo = jsonObject.optString("singer_name", "");
                        info.m_is_singer = 0;
                        response.m_spell_brief_list.add(info);
                    }

                    return ERR_SUCCESS;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }

    /**
     * Reads system notices; info_type fills m_title and info_datetime fills m_timestamp, each
     * defaulting to empty text, and the list exists only when system_info_list has entries.
     */
    public static int parse(String str, QueryNotifyResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);
            JSONArray jsonArray = null;
            JSONObject jsonObject = null;

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                jsonArray = json.optJSONArray("system_info_list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    response.m_notify_list = new ArrayList<NotifyUnit>(jsonArray.length());

                    for (int i = 0, size = jsonArray.length(); i < size; ++i) {
                        jsonObject = jsonArray.optJSONObject(i);
                        NotifyUnit info = new NotifyUnit();
                        info.info_code = jsonObject.optString("info_code", "");
                        info.m_title = jsonObject.optString("info_type", "");
                        info.m_content = jsonObject.optString("info_content", "");
                        info.m_timestamp = jsonObject.optString("info_datetime", "");
                        response.m_notify_list.add(info);
                    }

                    return ERR_SUCCESS;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }

    /**
     * Reads rank_no whatever the result code, so on a refusal rankNO simply holds whatever the
     * reply carries, 0 if absent.
     */
    public static int parse(String str, QueryUserRankingResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);
            response.result = json.optInt(FIELD_RESULT);
            response.rankNO = json.optInt("rank_no");
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }

    /**
     * The unread count and its content text are read unconditionally, alongside the result code.
     */
    public static int parse(String str, QueryUserNoreadCountRsponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);
            response.result = json.optInt(FIELD_RESULT);
            response.noreadCount = json.optInt("count");
            response.mNoreadContent = json.optString("content");
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }


    /**
     * Two unread counts come from count and commentReadCount and are stored without checking the
     * result code.
     */
    public static int parse(String str, QueryTrendsNoReadCountPResponsePacakge response) {
        try {
            JSONObject json = new JSONObject(str);
            response.result = json.optInt(FIELD_RESULT);
            response.mWorkNoReadCount = json.optInt("count");
            response.mSocialNoReadCount = json.optInt("commentReadCount");
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }


    /**
     * Same nested works and comments layout as the works-detail parse; the only difference is that
     * no_read_Comment_count is not read, so m_noread_commend_count keeps its default.
     */
    public static int parse(String str, QueryTrendsWorksListResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_page_response = new PageResponse();
                response.m_page_response.m_page_code = json.optInt(FIELD_PAGE_CODE);
                response.m_page_response.m_page_count = json.optInt(FIELD_PAGE_COUNT);
                response.m_lst_works_detail = new ArrayList<WorksDetail>();

                JSONArray jsonArray2 = json.optJSONArray("works_comment_list");
                if (jsonArray2 == null) {
                    return ERR_SUCCESS;
                }

                for (int i = 0; i < jsonArray2.length(); i++) {
                    JSONObject obj = jsonArray2.optJSONObject(i);
                    WorksDetail worksDetail = new WorksDetail();
                    worksDetail.m_works_info = new WorksInfo();
                    JSONObject worksObj = obj.optJSONObject(FIELD_WORKS_INFO);
                    // The id is converted from a number, so a missing or non-numeric works_id is
                    // stored as "0".
                    worksDetail.m_works_info.m_works_id = (worksObj.optInt(FIELD_WORKS_ID) + "");
                    worksDetail.m_works_info.m_works_name = worksObj.optString(FIELD_WORKS_NAME);
                    worksDetail.m_works_info.m_user_id = worksObj.optString(FIELD_USER_ID);
                    worksDetail.m_works_info.m_media_code = worksObj.optString("media_code");
                    worksDetail.m_works_info.m_user_nick_name = worksObj.optString("user_nick_name");
                    worksDetail.m_works_info.m_local_works_id = worksObj.optString(FIELD_LOCAL_WORKS_ID);
                    worksDetail.m_works_info.is_open = worksObj.optInt(FIELD_IS_OPEN);
                    worksDetail.m_works_info.m_time_stamp = worksObj.optString(FIELD_TIME_STAMP);
                    worksDetail.m_works_info.m_works_media_url = worksObj.optString(FIELD_WORKS_MEDIA_URL);
                    worksDetail.m_works_info.m_listen_count = worksObj.optInt("listen_count");
                    worksDetail.m_works_info.m_comment_count = worksObj.optInt("comment_count");
                    worksDetail.m_works_info.m_mark = worksObj.optInt("mark");
                    worksDetail.m_works_info.m_defeat = worksObj.optString("defeat_persone");
                    worksDetail.m_works_info.m_isVideo = worksObj.optInt("if_mv");
                    worksDetail.m_works_info.m_remoteVideoUrl = worksObj.optString("works_mv_url");
                    JSONArray jsonEnArray = worksObj.optJSONArray(FIELD_ENCOURAGE_LIST);
                    if (jsonEnArray != null) {
                        worksDetail.m_works_info.m_list_encourage = new ArrayList<EncourageInfo>();
                        for (int j = 0; j < jsonEnArray.length(); j++) {
                            JSONObject enObj = jsonEnArray.optJSONObject(j);
                            EncourageInfo info = new EncourageInfo();
                            info.encourage_type = enObj.optInt(FIELD_ENCOURAGE_TYPE);
                            info.encourage_count = enObj.optInt(FIELD_ENCOURAGE_COUNT);
                            worksDetail.m_works_info.m_list_encourage.add(info);
                        }
                    }

                    // As in the works-detail parse, comments read here lack commenter id and sex.
                    JSONArray jsonCommentArray = obj.optJSONArray(FIELD_COMMENT_LIST);
                    if (jsonCommentArray != null) {
                        worksDetail.m_list_comment_info = new ArrayList<CommentInfo>();
                        for (int j = 0; j < jsonCommentArray.length(); j++) {
                            JSONObject jsCommentInfo = jsonCommentArray.optJSONObject(j);
                            CommentInfo commentInfo = new CommentInfo();
                            commentInfo.m_comment_id = jsCommentInfo.optString(FIELD_COMMENT_ID);
                            commentInfo.m_comment_user_nick_name = jsCommentInfo
                                    .optString("comment_user_nick_name");
                            commentInfo.m_comment_user_logo = jsCommentInfo
                                    .optString("comment_user_logo");
                            commentInfo.m_time_stamp = jsCommentInfo.optString(FIELD_TIME_STAMP);
                            commentInfo.m_reply_count = jsCommentInfo.optInt("reply_count");
                            commentInfo.m_comment_text = jsCommentInfo.optString(FIELD_COMMENT_TEXT);
                            worksDetail.m_list_comment_info.add(commentInfo);
                        }
                    }

                    response.m_lst_works_detail.add(worksDetail);
                }
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }


    /**
     * Stores phone number, code and desc as text when the result is 0; these three keys sit at the
     * top level beside result.
     */
    public static int parse(String str, FindPhoneFromImsiResponsePackage response) {

        try {
            JSONObject json = new JSONObject(str);
            response.result = json.optInt(FIELD_RESULT);

            if (response.result == 0) {
                response.phoneNumber = json.optString("phoneNumber");
                response.code = json.optString("code");
                response.desc = json.optString("desc");
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }


    /**
     * Stores the follow flag from if_follow as an integer on success.
     */
    public static int parse(String str, QueryUserIsAttentionResponsePackage response) {

        try {
            JSONObject json = new JSONObject(str);
            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.isFollow = json.optInt("if_follow");
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }


    /**
     * Only the result code matters for this reply; the success branch reads nothing, so
     * ERR_SUCCESS simply means the code was 0.
     */
    public static int parse(String str, QueryUserIsCrbtedResponsePackage response) {

        try {
            JSONObject json = new JSONObject(str);
            response.result = json.optInt(FIELD_RESULT);

            if (response.result == 0) {
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }


    /**
     * Stores the unread comment count from the mixed-case no_read_Comment_count key.
     */
    public static int parse(String str, QueryNoreadCommentCountResonsePackage response) {

        try {
            JSONObject json = new JSONObject(str);
            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.noReadCount = json.optInt("no_read_Comment_count");
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }

    /**
     * Stores the unbound account type as text from account_type.
     */
    public static int parse(String str, RemoveUserBindResonsePackage response) {

        try {
            JSONObject json = new JSONObject(str);
            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.type = json.optString("account_type");
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }


    /**
     * Reads board logos as type and logo pairs; m_boardList stays unset when board_top_logo_list
     * is absent, yet success is returned.
     */
    public static int parse(String str, QueryBoardLogoListResponsePackage response) {

        try {
            JSONObject json = new JSONObject(str);
            JSONArray jsonArray = null;
            JSONObject jsonObject = null;

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                jsonArray = json.optJSONArray("board_top_logo_list");
                if (jsonArray != null) {
                    response.m_boardList = new ArrayList<BoardLogo>();
                    int length = jsonArray.length();

                    for (int i=0; i<length; i++) {
                        jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject == null)
                            continue;

                        BoardLogo info = new BoardLogo();
                        info.m_type = jsonObject.optString("board_type");
                        info.m_logo = jsonObject.optString("board_top_logo");
                        response.m_boardList.add(info);
                    }
                }

            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }


    /**
     * Reads works types as code and name pairs; the list exists only when works_type_list is
     * present, and non-object elements are skipped.
     */
    public static int parse(String str, QueryWorksTypeResponsePackage response) {

        try {
            JSONObject json = new JSONObject(str);
            JSONArray jsonArray = null;
            JSONObject jsonObject = null;

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                jsonArray = json.optJSONArray("works_type_list");
                if (jsonArray != null) {
                    response.m_typeList = new ArrayList<WorksType>();

                    int length = jsonArray.length();
                    for (int i=0; i<length; i++) {
                        jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject == null)
                            continue;

                        WorksType info = new WorksType();
                        info.m_typeCode = jsonObject.optString("works_type_code");
                        info.m_typeName = jsonObject.optString("works_type_name");
                        response.m_typeList.add(info);
                    }
                }
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;

    }


    /**
     * Reads a page of board entries by type; the list is created first, and unlike the main board
     * parse no timestamp or video fields are read, while the rank comes from rank_no.
     */
    public static int parse(String str, QueryWorksListByTypeResponsePackage response) {

        try {
            JSONObject json = new JSONObject(str);
            JSONObject jsonObject = null;
            JSONArray jsonArray = null;

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.page_code = json.optInt("page_code");
                response.page_count = json.optInt("page_count");

                response.m_boardList = new ArrayList<MainBoardInfo>();

                jsonArray = json.optJSONArray("board_list");
                if (jsonArray != null) {
                    int length = jsonArray.length();
                    for (int i=0; i<length; i++) {
                        MainBoardInfo info = new MainBoardInfo();
                        jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject == null)
                            continue;
                        info.m_authorId = jsonObject.optString("author_id");
                        info.m_authorLogo = jsonObject.optString("author_logo");
                        info.m_authorNickname = jsonObject.optString("author_nick_name");
                        info.m_authorSex = jsonObject.optString("author_sex");
                        info.m_songname = jsonObject.optString("song_name");

                        info.m_workId = jsonObject.optString("works_id");
                        info.m_mediaCode = jsonObject.optString("media_code");
                        info.m_worksUrl = jsonObject.optString("works_media_url");
                        info.m_listenCount = jsonObject.optInt("listen_count");
                        info.m_flowerCount = jsonObject.optInt("flower_count");
                        info.rank_no = jsonObject.optInt("rank_no");
                        response.m_boardList.add(info);
                    }

                }
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }


    /**
     * desc is read before the result check, so the encourage_info text is stored even when the
     * server refuses and ERR_EXCEPTION is returned.
     */
    public static int parse(String str, EncourageWorksResponsePackage response) {

        try {
            JSONObject json = new JSONObject(str);
            response.result = json.optInt(FIELD_RESULT);
            response.desc = json.optString("encourage_info");
            if (response.result == 0) {

            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }


    /**
     * Reads comment activity entries; trends_type is an integer and the rest are text, and an
     * absent comment_trends_list gives an empty list with success.
     */
    public static int parse(String str, QueryCommentTrendsResponsePackage response) {

        try {
            JSONObject json = new JSONObject(str);
            JSONObject jsonObject = null;
            JSONArray jsonArray = null;

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_commentTrendsList = new ArrayList<CommentTrendsInfo>();
                jsonArray = json.optJSONArray("comment_trends_list");
                if (jsonArray != null) {
                    int length = jsonArray.length();
                    for (int i=0; i<length; i++) {
                        CommentTrendsInfo info = new CommentTrendsInfo();
                        jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject == null)
                            continue;
                        info.m_addDatetime = jsonObject.optString("add_datetime");
                        info.m_commentID = jsonObject.optString("comment_id");
                        info.m_commentNickname = jsonObject.optString("comment_nick_name");
                        info.m_commentUserID = jsonObject.optString("comment_user_id");
                        info.m_commentUserlogo = jsonObject.optString("comment_user_logo");
                        info.m_trendsType = jsonObject.optInt("trends_type");
                        info.m_userID = jsonObject.optString("user_id");
                        info.m_worksname = jsonObject.optString("works_name");
                        info.content_text = jsonObject.optString("content_text");
                        response.m_commentTrendsList.add(info);
                    }
                }
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }


    /**
     * Declared final, which for a static method stops a subclass from hiding it; it reads works
     * activity entries with author, media, counts and video fields, creating the list before the
     * lookup.
     */
    public static final int parse(String str, QueryWorksTrendsResponsePackage response) {

        try {
            JSONObject json = new JSONObject(str);
            JSONObject jsonObject = null;
            JSONArray jsonArray = null;

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_worksTrandsList = new ArrayList<WorksTrendsInfo>();
                jsonArray = json.optJSONArray("works_trends_list");
                if (jsonArray != null) {
                    int length = jsonArray.length();
                    for (int i=0; i<length; i++) {
                        WorksTrendsInfo info = new WorksTrendsInfo();
                        jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject == null)
                            continue;
                        info.m_addDatetime = jsonObject.optString("add_datetime");
                        info.m_authorNickname = jsonObject.optString("author_nick_name");
                        info.m_authorUserID = jsonObject.optString("author_user_id");
                        info.m_authorUserlogo = jsonObject.optString("author_user_logo");
                        info.m_userID = jsonObject.optString("user_id");
                        // works_id stays an integer in WorksTrendsInfo, unlike the WorksInfo
                        // parses, which convert it to text.
                        info.m_worksID = jsonObject.optInt("works_id");
                        info.m_worksname = jsonObject.optString("works_name");
                        info.m_mediaCode = jsonObject.optString("media_code");
                        info.m_mediaUrl = jsonObject.optString("works_media_url");
                        info.grade_name = jsonObject.optString("grade_name");
                        info.works_instr = jsonObject.optString("works_instr");
                        info.flower_count = jsonObject.optInt("flower_count");
                        info.listen_count = jsonObject.optInt("listen_count");
                        info.comment_count = jsonObject.optInt("comment_count");
                        info.m_isVideo = jsonObject.optInt("if_mv");
                        info.m_remoteVideoUrl = jsonObject.optString("works_mv_url");
                        response.m_worksTrandsList.add(info);
                    }
                }
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }


    /**
     * Also final; stores one key and value pair from the top level on success.
     */
    public static final int parse(String str, QueryParamterValueResponsePackage response) {

        try {
            JSONObject json = new JSONObject(str);

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.key = json.optString("key");
                response.value = json.optString("value");

            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }


    /**
     * Stores the coin balance returned after an exchange, from k_money.
     */
    public static int parse(String str, ExchangeKbFlowerResponsePackage response) {

        try {
            JSONObject json = new JSONObject(str);
            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_keymoney = json.optInt("k_money");

            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }


    /**
     * Stores the generated account's id, name and password from flat top-level keys on success.
     */
    public static int parse(String str, RegisteVisitorPackageResponse response) {
        try {
            JSONObject json = new JSONObject(str);
            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_userID  = json.optString(FIELD_USER_ID);
                response.m_userName = json.optString(FIELD_USER_NAME);
                response.m_userPassword = json.optString(FIELD_USER_PWD);

            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }

        return ERR_SUCCESS;
    }

    /**
     * Reads flat account credentials plus optional user_info and player_info objects; each object
     * is turned into its model only when present, so either can stay unset on success.
     */
    public static int parse(String str, RegisteWeiboUserResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);
            JSONObject obj, objPlayer;

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_userID  = json.optString(FIELD_USER_ID);
                response.m_userName = json.optString(FIELD_USER_NAME);
                response.m_userPassword = json.optString(FIELD_USER_PWD);
                obj = json.optJSONObject(FIELD_USER_INFO);
                objPlayer = json.optJSONObject(FIELD_PLAYER_INFO);

                if (obj != null) {
                    response.m_userInfo = new UserInfo();
                    response.m_userInfo.m_user_id = obj.optString(FIELD_USER_ID);
                    response.m_userInfo.m_user_name = obj.optString(FIELD_USER_NAME);
                    response.m_userInfo.m_user_pwd = obj.optString(FIELD_USER_PWD);

                    response.m_userInfo.m_sex = obj.optString(FIELD_SEX);
                    response.m_userInfo.m_nick_name = obj.optString(FIELD_NICK_NAME);
                    response.m_userInfo.m_local_city = obj.optString(FIELD_LOCAL_CITY);
                    response.m_userInfo.m_sign_text = obj.optString(FIELD_SIGN_TEXT);
                    response.m_userInfo.m_logo = obj.optString(FIELD_LOGO);
                    response.m_userInfo.m_telephone = obj.optString("telephone");
                    response.m_userInfo.m_private_dir = obj.optString(FIELD_PRIVATE_DIR);
                    response.m_userInfo.m_isBinding = obj.optInt("if_bind");
                    response.m_userInfo.m_mobileDevID = obj.optString("dev_id");
                    response.m_userInfo.m_isVisitor = obj.optInt("if_visitor");

                    // The same birth-date fallback as the login parse: missing, empty or the text
                    // null become 1990-01-01.
                    String date = obj.optString(FIELD_BIRTH_DATE);
                    if (date == null||date.equals("")||date.equals("null")) {
                        date = "1990-01-01";
                    }

                    response.m_userInfo.m_birth_date = date;
                }
                if (objPlayer != null) {
                    response.m_playerInfo = new PlayerInfo();
                    response.m_playerInfo.m_user_id = objPlayer.optString(FIELD_USER_ID);
                    response.m_playerInfo.m_exp_val = objPlayer.optInt(FIELD_EXP_VAL);
                    response.m_playerInfo.m_k_money = objPlayer.optInt(FIELD_K_MONEY);
                    response.m_playerInfo.m_grade_name = objPlayer.optString(FIELD_GRADE_NAME);
                    response.m_playerInfo.m_follow_count = objPlayer.optInt(FIELD_FOLLOW_COUNT);
                    response.m_playerInfo.m_fans_count = objPlayer.optInt(FIELD_FANS_COUNT);
                    response.m_playerInfo.m_my_achieve_count = objPlayer.optInt(FIELD_MY_ACHIEVE_COUNT, 0);
                    // Works and listen counts are spelled inline here but are the same keys as the
                    // shared constants used in the player-info parse.
                    response.m_playerInfo.m_my_works_count = objPlayer.optInt("my_works_count", 0);
                    response.m_playerInfo.m_listen_count = objPlayer.optInt("listen_count", 0);
                    response.m_playerInfo.m_ranking = objPlayer.optInt("m_ranking", 0);
                    response.m_playerInfo.m_photo_count = objPlayer.optInt("m_photo_count", 0);
                    response.m_playerInfo.m_flower_count = objPlayer.optInt("m_flower_count", 0);
                }

            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }

        return ERR_SUCCESS;
    }


    /**
     * Reads user_info and player_info like the Weibo registration parse, without the flat
     * credentials; unlike the login parse, a nonzero result returns ERR_EXCEPTION.
     */
    public static int parse(String str, UserNameLogonResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);
            response.result = json.optInt(FIELD_RESULT);
            JSONObject obj, objPlayer;

            if (response.result == 0) {

                obj = json.optJSONObject(FIELD_USER_INFO);
                objPlayer = json.optJSONObject(FIELD_PLAYER_INFO);

                if (obj != null) {
                    response.m_userInfo = new UserInfo();
                    response.m_userInfo.m_user_id = obj.optString(FIELD_USER_ID);
                    response.m_userInfo.m_user_name = obj.optString(FIELD_USER_NAME);
                    response.m_userInfo.m_user_pwd = obj.optString(FIELD_USER_PWD);

                    response.m_userInfo.m_sex = obj.optString(FIELD_SEX);
                    response.m_userInfo.m_nick_name = obj.optString(FIELD_NICK_NAME);
                    response.m_userInfo.m_local_city = obj.optString(FIELD_LOCAL_CITY);
                    response.m_userInfo.m_sign_text = obj.optString(FIELD_SIGN_TEXT);
                    response.m_userInfo.m_logo = obj.optString(FIELD_LOGO);
                    response.m_userInfo.m_telephone = obj.optString("telephone");
                    response.m_userInfo.m_private_dir = obj.optString(FIELD_PRIVATE_DIR);
                    response.m_userInfo.m_isBinding = obj.optInt("if_bind");
                    response.m_userInfo.m_mobileDevID = obj.optString("dev_id");
                    response.m_userInfo.m_isVisitor = obj.optInt("if_visitor");

                    // Missing, empty or null-text birth dates again default to 1990-01-01.
                    String date = obj.optString(FIELD_BIRTH_DATE);
                    if (date == null||date.equals("")||date.equals("null")) {
                        date = "1990-01-01";
                    }

                    response.m_userInfo.m_birth_date = date;
                }
                if (objPlayer != null) {
                    response.m_playerInfo = new PlayerInfo();
                    response.m_playerInfo.m_user_id = objPlayer.optString(FIELD_USER_ID);
                    response.m_playerInfo.m_exp_val = objPlayer.optInt(FIELD_EXP_VAL);
                    response.m_playerInfo.m_k_money = objPlayer.optInt(FIELD_K_MONEY);
                    response.m_playerInfo.m_grade_name = objPlayer.optString(FIELD_GRADE_NAME);
                    response.m_playerInfo.m_follow_count = objPlayer.optInt(FIELD_FOLLOW_COUNT);
                    response.m_playerInfo.m_fans_count = objPlayer.optInt(FIELD_FANS_COUNT);
                    response.m_playerInfo.m_my_achieve_count = objPlayer.optInt(FIELD_MY_ACHIEVE_COUNT, 0);
                    response.m_playerInfo.m_my_works_count = objPlayer.optInt("my_works_count", 0);
                    response.m_playerInfo.m_listen_count = objPlayer.optInt("listen_count", 0);
                    response.m_playerInfo.m_ranking = objPlayer.optInt("m_ranking", 0);
                    response.m_playerInfo.m_photo_count = objPlayer.optInt("m_photo_count", 0);
                    response.m_playerInfo.m_flower_count = objPlayer.optInt("m_flower_count", 0);
                }

            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }


    /**
     * Reads a daily star page: query type, an activity header and board entries;
     * star_activity_info is created on every successful reply and filled only when the object is
     * non-empty.
     */
    public static int parse(String str, DailyStarInfo response) {

        try {
            JSONObject json = new JSONObject(str);
            JSONArray jsonArray = null;
            JSONObject jsonObject = null;

            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.page_code = json.optInt(FIELD_PAGE_CODE);
                response.page_count = json.optInt(FIELD_PAGE_COUNT);
                response.query_type = json.optString("query_type");

                jsonObject = json.optJSONObject("star_activity_info");
                response.star_activity_info = new DailyStarLogoInfo();
                if (jsonObject != null && jsonObject.length() != 0) {
                    response.star_activity_info.star_activity_code = jsonObject.optString("star_activity_code");
                    response.star_activity_info.star_activity_name = jsonObject.optString("star_activity_name");
                    response.star_activity_info.star_activity_logo = jsonObject.optString("star_activity_logo");
                    response.star_activity_info.star_activity_infos = jsonObject.optString("star_activity_infos");
                    response.star_activity_info.star_activity_rule_url = jsonObject.optString("star_activity_rule_url");
                }

                // board_list entries fill MainBoardInfo with timestamp, rank_no and video fields;
                // the list is created first, so it is empty rather than null when the key is
                // absent.
                response.board_list = new ArrayList<MainBoardInfo>();
                jsonArray = json.optJSONArray("board_list");
                if (jsonArray != null) {
                    int length = jsonArray.length();
                    for (int i=0; i<length; i++) {
                        jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject == null)
                            continue;
                        MainBoardInfo info = new MainBoardInfo();
                        info.m_authorId = jsonObject.optString("author_id");
                        info.m_authorLogo = jsonObject.optString("author_logo");
                        info.m_authorNickname = jsonObject.optString("author_nick_name");
                        info.m_authorSex = jsonObject.optString("author_sex");
                        info.m_songname = jsonObject.optString("song_name");

                        info.m_workId = jsonObject.optString("works_id");
                        info.m_mediaCode = jsonObject.optString("media_code");
                        info.m_worksUrl = jsonObject.optString("works_media_url");
                        info.m_listenCount = jsonObject.optInt("listen_count");
                        info.m_flowerCount = jsonObject.optInt("flower_count");
                        info.time_stamp = jsonObject.optString("time_stamp");
                        info.rank_no = jsonObject.optInt("rank_no");
                        info.m_isVideo = jsonObject.optInt("if_mv");
                        info.m_remoteVideoUrl = jsonObject.optString("works_mv_url");

                        response.board_list.add(info);
                    }

                }
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }


    /**
     * Reads home recommendation entries, each with a numeric type, a logo and a type-specific
     * payload built from recommend_obj.
     */
    public static int parse(String str, HomeRecommedResonpse response) {
        try {
            JSONObject json = new JSONObject(str);
            JSONArray jsonArray = null;
            JSONObject jsonObject = null;
            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {

                response.m_recommendList = new ArrayList<HomeRecommendInfo>();

                jsonArray = json.optJSONArray("home_recommend_list");
                if (jsonArray != null) {
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject == null)
                            continue;
                        HomeRecommendInfo info = new HomeRecommendInfo();

                        info.m_recommendType = jsonObject.optInt("recommend_type");
                        info.m_logo = jsonObject.optString("logo");

                        //具体信息
                        JSONObject obj = jsonObject.optJSONObject("recommend_obj");
                        // An entry without a recommend_obj is dropped entirely, even for types 3
                        // and 8, which read nothing from it.
                        if (obj == null)
                            continue;

                        // Type 1 gives an AdRecommendInfo, 2 a PopularizeInfo, 4 a
                        // SpecialRecommendInfo, 5 a UserRecommendInfo, 6 a WorksRecommendInfo, 7
                        // an MvRecommendInfo and 9 an Mp3RecommendInfo; types 3, 8 and any other
                        // number still add the entry with m_info unset, so readers must branch on
                        // m_recommendType before using m_info as a specific type.
                        if (info.m_recommendType == 1) {
                            //广告推荐
                            AdRecommendInfo obj_Info = new AdRecommendInfo();
                            obj_Info.m_url = obj.optString("url");
                            info.m_info = obj_Info;
                        } else if (info.m_recommendType == 2) {
                            //活动推荐
                            PopularizeInfo obj_Info = new PopularizeInfo();
                            // The activity payload reads the same keys as the activity-module
                            // parse, but act_logo is stored without the version_lv2 rewrite
                            // applied there.
                            obj_Info.act_code = obj.optString("activity_code");
                            obj_Info.act_name = obj.optString("activity_name");
                            obj_Info.act_logo = obj.optString("activity_logo");
                            obj_Info.act_make = obj.optInt("activity_status");
                            obj_Info.isPublic = obj.optInt("activity_if_open");
                            obj_Info.zone_count = obj.optInt("zone_count");
                            obj_Info.zone_code = obj.optString("zone_code");
                            obj_Info.zone_make = obj.optString("activity_make");
                            obj_Info.province_code = obj.optString("province_code");
                            obj_Info.if_main_view = obj.optInt("if_main_view");
                            obj_Info.main_view_logo = obj.optString("main_view_logo");
                            obj_Info.module_type = obj.optInt("module_type");
                            obj_Info.zone_url = obj.optString("zone_url");
                            obj_Info.board_order_type = obj.optString("board_order_type");
                            obj_Info.group_count = obj.optInt("group_count");
                            obj_Info.group_code = obj.optString("group_code");
                            obj_Info.rule_url = obj.optString("rule_url");
                            obj_Info.order_type = obj.optInt("order_type");
                            obj_Info.mActStart = obj.optString("activity_start_time");
                            obj_Info.mActEnd = obj.optString("activity_end_time");
                            obj_Info.mCollocatetJson = obj.optString("elements_list");
                            info.m_info = obj_Info;
                        } else if (info.m_recommendType == 3) {
                            // no payload is parsed for this type
                        } else if (info.m_recommendType == 4) {
                            //专题推荐
                            SpecialRecommendInfo obj_Info = new SpecialRecommendInfo();
                            obj_Info.m_specialID = obj.optInt("special_id");
                            obj_Info.m_specialInfo = obj.optString("special_info");
                            obj_Info.m_specialLogo = obj.optString("special_logo");
                            obj_Info.m_specialName = obj.optString("special_name");
                            obj_Info.mSpecialType = obj.optString("special_type");
                            info.m_info = obj_Info;
                        } else if (info.m_recommendType == 5) {
                            UserRecommendInfo obj_Info = new UserRecommendInfo();
                            obj_Info.m_userID = obj.optString("user_id");
                            info.m_info = obj_Info;
                        } else if (info.m_recommendType == 6) {
                            //作品推荐
                            WorksRecommendInfo obj_Info = new WorksRecommendInfo();
                            obj_Info.m_mediaCode = obj.optString("media_code");
                            obj_Info.m_userID = obj.optString("user_id");
                            obj_Info.m_worksID = obj.optString("works_id");
                            obj_Info.m_worksMediaUrl = obj.optString("works_media_url");
                            obj_Info.m_isVideo = obj.optInt("if_mv");
                            obj_Info.m_remoteVideoUrl = obj.optString("works_mv_url");
                            info.m_info = obj_Info;
                        } else if (info.m_recommendType == 7) {
                            //MV推荐
                            MvRecommendInfo obj_Info = new MvRecommendInfo();
                            obj_Info.m_mediaName = obj.optString("media_name");
                            // The MV payload's URL comes from stero_media_url, spelled as the
                            // server key is.
                            obj_Info.m_mediaUrl = obj.optString("stero_media_url");
                            obj_Info.media_code = obj.optString("media_code");
                            info.m_info = obj_Info;
                        } else if (info.m_recommendType == 8) {
                            // no payload is parsed for this type
                        } else if (info.m_recommendType == 9) {
                            Mp3RecommendInfo obj_Info = new Mp3RecommendInfo();
                            obj_Info.m_topicCode = obj.optString("topic_code");
                            info.m_info = obj_Info;
                        }
                        response.m_recommendList.add(info);
                    }

                }
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }

    /**
     * Same type dispatch as the home recommendation parse but read from recommend_list; a few
     * payloads read fewer keys, as noted below.
     */
    public static int parse(String str, RoomRecommendResponse  response) {
        try {
            JSONObject json = new JSONObject(str);
            JSONArray jsonArray = null;
            JSONObject jsonObject = null;
            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {

                response.m_recommendList = new ArrayList<HomeRecommendInfo>();

                jsonArray = json.optJSONArray("recommend_list");
                if (jsonArray != null) {
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject == null)
                            continue;
                        HomeRecommendInfo info = new HomeRecommendInfo();

                        info.m_recommendType = jsonObject.optInt("recommend_type");
                        info.m_logo = jsonObject.optString("logo");

                        //具体信息
                        JSONObject obj = jsonObject.optJSONObject("recommend_obj");
                        if (obj == null)
                            continue;

                        if (info.m_recommendType == 1) {
                            //广告推荐
                            AdRecommendInfo obj_Info = new AdRecommendInfo();
                            obj_Info.m_url = obj.optString("url");
                            info.m_info = obj_Info;
                        } else if (info.m_recommendType == 2) {
                            //活动推荐
                            PopularizeInfo obj_Info = new PopularizeInfo();
                            obj_Info.act_code = obj.optString("activity_code");
                            obj_Info.act_name = obj.optString("activity_name");
                            obj_Info.act_logo = obj.optString("activity_logo");
                            obj_Info.act_make = obj.optInt("activity_status");
                            obj_Info.isPublic = obj.optInt("activity_if_open");
                            obj_Info.zone_count = obj.optInt("zone_count");
                            obj_Info.zone_code = obj.optString("zone_code");
                            obj_Info.zone_make = obj.optString("activity_make");
                            obj_Info.province_code = obj.optString("province_code");
                            obj_Info.if_main_view = obj.optInt("if_main_view");
                            obj_Info.main_view_logo = obj.optString("main_view_logo");
                            obj_Info.module_type = obj.optInt("module_type");
                            obj_Info.zone_url = obj.optString("zone_url");
                            obj_Info.board_order_type = obj.optString("board_order_type");
                            obj_Info.group_count = obj.optInt("group_count");
                            obj_Info.group_code = obj.optString("group_code");
                            obj_Info.rule_url = obj.optString("rule_url");
                            obj_Info.order_type = obj.optInt("order_type");
                            obj_Info.mActStart = obj.optString("activity_start_time");
                            obj_Info.mActEnd = obj.optString("activity_end_time");
                            // The activity payload here leaves out elements_list, so
                            // mCollocatetJson keeps its default.
                            info.m_info = obj_Info;
                        } else if (info.m_recommendType == 3) {
                            // no payload is parsed for this type
                        } else if (info.m_recommendType == 4) {
                            //专题推荐
                            SpecialRecommendInfo obj_Info = new SpecialRecommendInfo();
                            obj_Info.m_specialID = obj.optInt("special_id");
                            obj_Info.m_specialInfo = obj.optString("special_info");
                            obj_Info.m_specialLogo = obj.optString("special_logo");
                            obj_Info.m_specialName = obj.optString("special_name");
                            // The special payload here leaves out special_type.
                            info.m_info = obj_Info;
                        } else if (info.m_recommendType == 5) {
                            UserRecommendInfo obj_Info = new UserRecommendInfo();
                            obj_Info.m_userID = obj.optString("user_id");
                            info.m_info = obj_Info;
                        } else if (info.m_recommendType == 6) {
                            //作品推荐
                            WorksRecommendInfo obj_Info = new WorksRecommendInfo();
                            obj_Info.m_mediaCode = obj.optString("media_code");
                            obj_Info.m_userID = obj.optString("user_id");
                            obj_Info.m_worksID = obj.optString("works_id");
                            obj_Info.m_worksMediaUrl = obj.optString("works_media_url");
                            // The works payload here leaves out the video flag and video URL.
                            info.m_info = obj_Info;
                        } else if (info.m_recommendType == 7) {
                            //MV推荐
                            MvRecommendInfo obj_Info = new MvRecommendInfo();
                            obj_Info.m_mediaName = obj.optString("media_name");
                            obj_Info.m_mediaUrl = obj.optString("stero_media_url");
                            obj_Info.media_code = obj.optString("media_code");
                            info.m_info = obj_Info;
                        } else if (info.m_recommendType == 8) {
                            // no payload is parsed for this type
                        } else if (info.m_recommendType == 9) {
                            Mp3RecommendInfo obj_Info = new Mp3RecommendInfo();
                            obj_Info.m_topicCode = obj.optString("topic_code");
                            info.m_info = obj_Info;
                        }
                        response.m_recommendList.add(info);
                    }

                }
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }

    /**
     * Stores the confirmed account's id, name and password from the top level on success.
     */
    public static int parse(String str, RegistAckUserResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);
            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_userID  = json.optString(FIELD_USER_ID);
                response.m_username = json.optString(FIELD_USER_NAME);
                response.m_password = json.optString(FIELD_USER_PWD);

            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }

        return ERR_SUCCESS;
    }

    /**
     * Stores the account's id, name and password question and answer from flat top-level keys.
     */
    public static int parse(String str, QueryQuestionAndAnswerResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);
            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_userID  = json.optString(FIELD_USER_ID);
                response.m_username = json.optString(FIELD_USER_NAME);
                response.m_question = json.optString("pwd_question");
                response.m_answer = json.optString("pwd_answer");

            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }

        return ERR_SUCCESS;
    }


    /**
     * Stores the length already uploaded, read from file_length as an integer.
     */
    public static int parse(String str, QueryPathUploadLengthResponsePackage response) {
        try {
            JSONObject json = new JSONObject(str);
            response.result = json.optInt(FIELD_RESULT);
            if (response.result == 0) {
                response.m_uploadLength = json.optInt("file_length");
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }
        return ERR_SUCCESS;
    }

    /**
     * Reads one works into N_WorksInfo from user_works_info; mWorksInfo is assigned only when that
     * object exists, so a success reply without it leaves the field unchanged.
     */
    public static int parse(String str, N_QueryUserWorksBySongCodeResponse response) {
        try {
            JSONObject json = new JSONObject(str);
            response.result = json.optInt("result");
            if (response.result == 0) {
                N_WorksInfo info = new N_WorksInfo();
                JSONObject obj = json.optJSONObject("user_works_info");
                if (obj != null) {
                    info.mWorksID = obj.optString("works_id");
                    info.mWorksName = obj.optString("works_name");
                    info.mUserID = obj.optString("user_id");
                    info.mMediaCode = obj.optString("media_code");
                    info.mNickname = obj.optString("user_nick_name");
                    info.mLocalWorksID = obj.optString("local_works_id");
                    info.mIsOpen = obj.optInt("is_open");
                    info.mTimeStamp = obj.optString("time_stamp");
                    info.mMediaUrl = obj.optString("works_media_url");
                    info.mListenCount = obj.optInt("listen_count");
                    info.mCommentCount = obj.optInt("comment_count");
                    info.mAuthorLogo = obj.optString("author_logo");
                    info.mMark = obj.optInt("mark");
                    info.mDefeatPercent = obj.optString("defeat_persone");
                    info.mIsLocalUpLoad = obj.optInt("if_local_works");
                    info.mAvgMark = obj.optInt("avg_mark");
                    info.mSex = obj.optString("sex");
                    info.mGradeName = obj.optString("grade_name");
                    info.mWorksDesc = obj.optString("works_instr");
                    info.mFlowerCount = obj.optInt("flower_count");
                    // The rank comes from rankno without an underscore, and the video flag and URL
                    // keep their server names if_mv and works_mv_url.
                    info.rankno = obj.optInt("rankno");
                    info.if_mv = obj.optInt("if_mv");
                    info.works_mv_url = obj.optString("works_mv_url");
                    response.mWorksInfo = info;
                }
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }

        return ERR_SUCCESS;
    }


    /**
     * Reads a page of works into N_WorksInfo with the same keys as the single-works parse above;
     * mWorksList stays unset when works_list is absent, and non-object elements are skipped.
     */
    public static int parse(String str, N_QueryWorksBySongCodeResponse response) {
        try {
            JSONObject json = new JSONObject(str);
            response.result = json.optInt("result");
            if (response.result == 0) {
                response.pageCode = json.optInt(FIELD_PAGE_CODE);
                response.pageCount = json.optInt(FIELD_PAGE_COUNT);
                JSONArray jsonArray = json.optJSONArray("works_list");
                if (jsonArray != null) {
                    response.mWorksList = new ArrayList<N_WorksInfo>();
                    int length = jsonArray.length();
                    for (int i=0; i<length; i++) {
                        JSONObject obj = jsonArray.optJSONObject(i);
                        if (obj == null)
                            continue;

                        N_WorksInfo info = new N_WorksInfo();
                        info.mWorksID = obj.optString("works_id");
                        info.mWorksName = obj.optString("works_name");
                        info.mUserID = obj.optString("user_id");
                        info.mMediaCode = obj.optString("media_code");
                        info.mNickname = obj.optString("user_nick_name");
                        info.mLocalWorksID = obj.optString("local_works_id");
                        info.mIsOpen = obj.optInt("is_open");
                        info.mTimeStamp = obj.optString("time_stamp");
                        info.mMediaUrl = obj.optString("works_media_url");
                        info.mListenCount = obj.optInt("listen_count");
                        info.mCommentCount = obj.optInt("comment_count");
                        info.mAuthorLogo = obj.optString("author_logo");
                        info.mMark = obj.optInt("mark");
                        info.mDefeatPercent = obj.optString("defeat_persone");
                        info.mIsLocalUpLoad = obj.optInt("if_local_works");
                        info.mAvgMark = obj.optInt("avg_mark");
                        info.mSex = obj.optString("sex");
                        info.mGradeName = obj.optString("grade_name");
                        info.mWorksDesc = obj.optString("works_instr");
                        info.mFlowerCount = obj.optInt("flower_count");
                        info.rankno = obj.optInt("rankno");
                        info.if_mv = obj.optInt("if_mv");
                        info.works_mv_url = obj.optString("works_mv_url");
                        response.mWorksList.add(info);
                    }
               }
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }

        return ERR_SUCCESS;
    }

    /**
     * Stores the server file path and length after an upload, both read from the top level on
     * success.
     */
    public static int parse(String str, UploadFilePackage response) {
        try {
            JSONObject json = new JSONObject(str);
            response.result = json.optInt("result");
            if (response.result == 0) {
                response.mFilePath = json.optString("file_path");
                response.mFileLength = json.optInt("file_length");
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }

        return ERR_SUCCESS;
    }


    /**
     * Reads suggested search keys as a numeric search type plus its relation_value text;
     * mSearchInfos stays unset when the list key is missing, and non-object elements are skipped.
     */
    public static int parse(String str, QuerySearchKeyRecommendResponse response) {
        try {
            JSONObject json = new JSONObject(str);
            response.result = json.optInt("result");
            if (response.result == 0) {
                response.pageCode = json.optInt(FIELD_PAGE_CODE);
                response.pageCount = json.optInt(FIELD_PAGE_COUNT);
                JSONArray jsonArray = json.optJSONArray("search_key_recommend_list");
                if (jsonArray != null) {
                    response.mSearchInfos = new ArrayList<SearchKeyInfo>();
                    int length = jsonArray.length();
                    for (int i=0; i<length; i++) {
                        JSONObject obj = jsonArray.optJSONObject(i);
                        if (obj == null)
                            continue;

                        SearchKeyInfo info = new SearchKeyInfo();
                        info.mSearchType = obj.optInt("search_type");
                        info.mSearchContent = obj.optString("relation_value");
                        response.mSearchInfos.add(info);
                    }
               }
            } else {
                return ERR_EXCEPTION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERR_EXCEPTION;
        }

        return ERR_SUCCESS;
    }


}
