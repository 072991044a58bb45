package com.ai.bss.business.spec.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A characteristic that a spec uses; its SPEC_ID column belongs to the spec's one-to-many.
 */
@Entity
@Table(name = "cb_spec_char_use")
public class BusinessSpecCharacteristicUse {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long specCharUseId;

    private Long charSpecId;

    public Long getCharSpecId() {
        return charSpecId;
    }

    public void setCharSpecId(Long charSpecId) {
        this.charSpecId = charSpecId;
    }
}
