package com.welrarix.flow.pojo;

import static org.junit.Assert.assertEquals;

import com.welrarix.flow.model.RoleVO;

import org.junit.Test;

public class SeqLinkTest {

    /** Assignees are routed by their RoleVO type, once each; RoleVOs are told apart by type and value. */
    @Test
    public void routesRoleVOsByTypeWithoutDuplicates() {
        SeqLink link = new SeqLink();
        link.addRoleJson("[{type:'ROLE',value:'r1'},{type:'USER',value:'u1'},{type:'ORG',value:'o1'},"
                + "{type:'USER',value:'u1'},{type:'OTHER',value:'x'},{type:'ROLE',value:'u1'}]");
        assertEquals("[r1, u1]", link.getRoleList().toString());
        assertEquals("[u1]", link.getUserList().toString());
        assertEquals("[o1]", link.getOrgList().toString());
        assertEquals(4, link.getRoleVOList().size());

        link.getUserList().add("u1");
        assertEquals(4, link.getRoleVOList().size());
    }
}
