/*
 * Wraps a string as a sectioned-list row, built either as a header or as an item.
 */
package com.zenmetix.truckalliance.entity.chat;

import com.chad.library.adapter.base.entity.SectionEntity;

public class MemberEntity extends SectionEntity<String> {


    public MemberEntity(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public MemberEntity(String header) {
        super(header);
    }

}
