/*
 * Builds a lookup table from bracketed text tokens such as "[微笑]" to int values taken from
 * R.drawable, so codes found in text can be matched to a drawable and the whole set can be listed
 * in a fixed order. The constructor fills the map, getFaceMap exposes it for lookups by token, and
 * getResourceIds flattens its values into a list. Because the map is a LinkedHashMap, iteration
 * follows the order of the put calls, and getResourceIds returns that order. The map is held by
 * reference, so changes made through getFaceMap or setFaceMapRef show up in later getResourceIds
 * calls.
 */
package com.brilarix.buzhai.entity;

import com.brilarix.buzhai.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * QQ表情
 */
public class FaceQQ {
    /**
     * Keyed by the exact token text including its square brackets, so a lookup with "微笑" alone
     * finds nothing. Insertion order is kept, and that order fixes the position of each drawable
     * in getResourceIds.
     */
    private LinkedHashMap<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();

    /**
     * Returns the live map, not a copy, so a caller that adds or removes entries changes what this
     * object reports afterwards.
     */
    public LinkedHashMap<String, Integer> getFaceMap() {
        return mFaceMap;
    }

    /**
     * Replaces the held map with the caller's instance without copying it, and the table built by
     * the constructor is dropped. Passing null makes the next getResourceIds call throw
     * NullPointerException when it calls entrySet.
     */
    public void setFaceMapRef(LinkedHashMap<String, Integer> mFaceMap) {
        this.mFaceMap = mFaceMap;
    }

    /**
     * Every new instance fills its own map with the same entries in the same order, and nothing is
     * shared between instances. Reusing a token in a later put would replace its drawable but
     * leave the token at its first position, because re-inserting an existing key does not move it
     * in a LinkedHashMap.
     */
    public FaceQQ() {
        // This is the first entry, so index 0 of getResourceIds is R.drawable.f023. The drawable
        // names do not follow the order of the tokens.
        mFaceMap.put("[微笑]", R.drawable.f023);
        mFaceMap.put("[撇嘴]", R.drawable.f040);
        mFaceMap.put("[色]", R.drawable.f019);
        mFaceMap.put("[发呆]", R.drawable.f043);
        mFaceMap.put("[得意]", R.drawable.f021);
        mFaceMap.put("[流泪]", R.drawable.f009);
        mFaceMap.put("[害羞]", R.drawable.f020);
        mFaceMap.put("[闭嘴]", R.drawable.f106);

        mFaceMap.put("[睡]", R.drawable.f035);
        mFaceMap.put("[大哭]", R.drawable.f010);
        mFaceMap.put("[尴尬]", R.drawable.f025);
        mFaceMap.put("[发怒]", R.drawable.f024);
        mFaceMap.put("[调皮]", R.drawable.f001);
        mFaceMap.put("[呲牙]", R.drawable.f000);
        mFaceMap.put("[惊讶]", R.drawable.f033);
        mFaceMap.put("[难过]", R.drawable.f032);

        mFaceMap.put("[酷]", R.drawable.f012);
        mFaceMap.put("[冷汗]", R.drawable.f027);
        mFaceMap.put("[抓狂]", R.drawable.f013);
        mFaceMap.put("[吐]", R.drawable.f022);
        mFaceMap.put("[偷笑]", R.drawable.f003);
        mFaceMap.put("[可爱]", R.drawable.f018);
        mFaceMap.put("[白眼]", R.drawable.f030);
        mFaceMap.put("[傲慢]", R.drawable.f031);

        mFaceMap.put("[饥饿]", R.drawable.f081);
        mFaceMap.put("[困]", R.drawable.f082);
        mFaceMap.put("[惊恐]", R.drawable.f026);
        mFaceMap.put("[流汗]", R.drawable.f002);
        mFaceMap.put("[憨笑]", R.drawable.f037);
        mFaceMap.put("[大兵]", R.drawable.f050);
        mFaceMap.put("[奋斗]", R.drawable.f042);
        mFaceMap.put("[咒骂]", R.drawable.f083);

        mFaceMap.put("[疑问]", R.drawable.f034);
        mFaceMap.put("[嘘]", R.drawable.f011);
        mFaceMap.put("[晕]", R.drawable.f049);
        mFaceMap.put("[折磨]", R.drawable.f084);
        mFaceMap.put("[衰]", R.drawable.f039);
        mFaceMap.put("[骷髅]", R.drawable.f078);
        mFaceMap.put("[敲打]", R.drawable.f005);
        mFaceMap.put("[再见]", R.drawable.f004);

        mFaceMap.put("[擦汗]", R.drawable.f006);
        mFaceMap.put("[抠鼻]", R.drawable.f085);
        mFaceMap.put("[鼓掌]", R.drawable.f086);
        mFaceMap.put("[糗大了]", R.drawable.f087);
        mFaceMap.put("[坏笑]", R.drawable.f046);
        mFaceMap.put("[左哼哼]", R.drawable.f088);
        mFaceMap.put("[右哼哼]", R.drawable.f044);
        mFaceMap.put("[哈欠]", R.drawable.f089);

        mFaceMap.put("[鄙视]", R.drawable.f048);
        mFaceMap.put("[委屈]", R.drawable.f014);
        mFaceMap.put("[快哭了]", R.drawable.f090);
        mFaceMap.put("[阴险]", R.drawable.f041);
        mFaceMap.put("[亲亲]", R.drawable.f036);
        mFaceMap.put("[吓]", R.drawable.f091);
        mFaceMap.put("[可怜]", R.drawable.f051);
        mFaceMap.put("[菜刀]", R.drawable.f017);


        mFaceMap.put("[西瓜]", R.drawable.f060);
        mFaceMap.put("[啤酒]", R.drawable.f061);
        mFaceMap.put("[篮球]", R.drawable.f092);
        mFaceMap.put("[乒乓球]", R.drawable.f093);
        mFaceMap.put("[咖啡]", R.drawable.f066);
        mFaceMap.put("[饭]", R.drawable.f058);
        mFaceMap.put("[猪头]", R.drawable.f007);
        mFaceMap.put("[玫瑰]", R.drawable.f008);


        mFaceMap.put("[凋谢]", R.drawable.f057);
        mFaceMap.put("[示爱]", R.drawable.f029);
        mFaceMap.put("[爱心]", R.drawable.f028);
        mFaceMap.put("[心碎]", R.drawable.f074);
        mFaceMap.put("[蛋糕]", R.drawable.f059);
        mFaceMap.put("[闪电]", R.drawable.f080);
        mFaceMap.put("[炸弹]", R.drawable.f016);
        mFaceMap.put("[刀]", R.drawable.f070);

        mFaceMap.put("[足球]", R.drawable.f077);
        mFaceMap.put("[飘虫]", R.drawable.f062);
        mFaceMap.put("[便便]", R.drawable.f015);
        mFaceMap.put("[月亮]", R.drawable.f068);
        mFaceMap.put("[太阳]", R.drawable.f075);
        mFaceMap.put("[礼物]", R.drawable.f076);
        mFaceMap.put("[拥抱]", R.drawable.f045);
        mFaceMap.put("[强]", R.drawable.f052);

        mFaceMap.put("[弱]", R.drawable.f053);
        mFaceMap.put("[握手]", R.drawable.f054);
        mFaceMap.put("[胜利]", R.drawable.f055);
        mFaceMap.put("[抱拳]", R.drawable.f056);
        mFaceMap.put("[勾引]", R.drawable.f063);
        mFaceMap.put("[拳头]", R.drawable.f073);
        mFaceMap.put("[差劲]", R.drawable.f072);
        mFaceMap.put("[爱你]", R.drawable.f065);

        // Latin-letter tokens are matched case-sensitively like all the others, so "[ok]" does not
        // map to R.drawable.f064.
        mFaceMap.put("[NO]", R.drawable.f094);
        mFaceMap.put("[OK]", R.drawable.f064);
        mFaceMap.put("[爱情]", R.drawable.f038);
        mFaceMap.put("[飞吻]", R.drawable.f047);
        mFaceMap.put("[跳跳]", R.drawable.f095);
        mFaceMap.put("[发抖]", R.drawable.f071);
        mFaceMap.put("[怄火]", R.drawable.f096);
        mFaceMap.put("[转圈]", R.drawable.f097);

        mFaceMap.put("[磕头]", R.drawable.f098);
        mFaceMap.put("[回头]", R.drawable.f099);
        mFaceMap.put("[跳绳]", R.drawable.f100);
        mFaceMap.put("[挥手]", R.drawable.f079);
        mFaceMap.put("[激动]", R.drawable.f101);
        mFaceMap.put("[街舞]", R.drawable.f102);
        mFaceMap.put("[献吻]", R.drawable.f103);
        mFaceMap.put("[左太极]", R.drawable.f104);

        mFaceMap.put("[右太极]", R.drawable.f105);
        mFaceMap.put("[红双喜]", R.drawable.f108);
        mFaceMap.put("[鞭炮]", R.drawable.f109);
        mFaceMap.put("[灯笼]", R.drawable.f110);
        mFaceMap.put("[發]", R.drawable.f111);
        mFaceMap.put("[话筒]", R.drawable.f112);
        mFaceMap.put("[购物袋]", R.drawable.f113);
        mFaceMap.put("[信封]", R.drawable.f114);

        mFaceMap.put("[帅]", R.drawable.f115);
        mFaceMap.put("[花筒]", R.drawable.f116);
        mFaceMap.put("[蜡烛]", R.drawable.f117);
        mFaceMap.put("[怒]", R.drawable.f118);
        mFaceMap.put("[棒棒糖]", R.drawable.f119);
        mFaceMap.put("[奶瓶]", R.drawable.f120);
        mFaceMap.put("[拉面]", R.drawable.f121);
        mFaceMap.put("[香蕉]", R.drawable.f122);

        mFaceMap.put("[飞机]", R.drawable.f123);
        mFaceMap.put("[汽车]", R.drawable.f124);
        mFaceMap.put("[火车一]", R.drawable.f125);
        mFaceMap.put("[火车二]", R.drawable.f126);
        mFaceMap.put("[火车三]", R.drawable.f127);
        mFaceMap.put("[云]", R.drawable.f128);
        mFaceMap.put("[云雨]", R.drawable.f129);
        mFaceMap.put("[美金]", R.drawable.f130);

        mFaceMap.put("[熊猫]", R.drawable.f131);
        mFaceMap.put("[灯泡]", R.drawable.f132);
        mFaceMap.put("[风车]", R.drawable.f133);
        mFaceMap.put("[闹钟]", R.drawable.f134);

        mFaceMap.put("[雨伞]", R.drawable.f135);
        mFaceMap.put("[气球]", R.drawable.f136);
        mFaceMap.put("[钻戒]", R.drawable.f137);
        mFaceMap.put("[沙发]", R.drawable.f138);
        mFaceMap.put("[厕纸]", R.drawable.f139);
        mFaceMap.put("[胶囊]", R.drawable.f140);
        mFaceMap.put("[手枪]", R.drawable.f141);
        mFaceMap.put("[青蛙]", R.drawable.f142);
    }

    /**
     * 获取所有drawable id
     */
    public ArrayList<Integer> getResourceIds() {
        // A fresh list is built on each call, so callers may modify it without touching the map.
        ArrayList<Integer> faceList = new ArrayList<Integer>();
        // Walks the entries in insertion order. The keys are ignored and only the drawable ints
        // are kept, so the list has one element per map entry.
        for (Map.Entry<String, Integer> entry : mFaceMap.entrySet()) {
            faceList.add(entry.getValue());
        }
        // For example, the first two elements are R.drawable.f023 and R.drawable.f040, from "[微笑]"
        // and "[撇嘴]". An empty map gives an empty list.
        return faceList;
    }

}
