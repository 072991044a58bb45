package com.ai.bss.characteristic.spec.model;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A characteristic on cb_char_spec; its rows are kept by another part of the program.
 */
@Entity
@Table(name = "cb_char_spec")
public class CharacteristicSpec {

    @Id
    private Long charSpecId;

    private String charSpecCode;

    public String getCharSpecCode() {
        return charSpecCode;
    }
}
