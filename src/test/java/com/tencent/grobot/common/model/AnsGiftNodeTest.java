/*
 * Tests the gift answer node. Its status survives a round trip through the extra, and its AMS and
 * group ids are taken from the first gift in its list.
 */
package com.tencent.grobot.common.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AnsGiftNodeTest {
    @Test
    public void statusSurvivesTheExtraAndIdsComeFromTheFirstGift() {
        AnsGiftNode node = new AnsGiftNode();
        assertEquals(8, node.getType());
        // With no gifts, the id is an empty string rather than null.
        assertEquals("", node.getAmsId());
        node.status = 3;
        AnsGiftNode copy = new AnsGiftNode();
        // A fresh node parsing the first node's extra gets status 3 back.
        copy.parseExtra(node.getExtra());
        assertEquals(3, copy.status);

        BaseNode.PicStyleElement first = new BaseNode.PicStyleElement();
        first.amsId = "ams-1";
        first.groupId = "group-1";
        BaseNode.PicStyleElement second = new BaseNode.PicStyleElement();
        second.amsId = "ams-2";
        node.gifList.add(first);
        node.gifList.add(second);
        // With two gifts, both ids come from the first; the second's ams-2 is ignored.
        assertEquals("ams-1", node.getAmsId());
        assertEquals("group-1", node.getGroupId());
    }
}
