/*
 * Maps one terminal message spec across two tables joined on SPEC_ID, with its characteristic uses
 * held in a cascading one-to-many keyed by the same id. Saving a spec through JPA also saves its
 * uses, and the request-only messageSpecIds field is never stored. resourceSpecId, specCode,
 * messageTopic, messageCode and messageSpecType are the fields that the repository's derived
 * queries filter on.
 */
package com.ai.bss.terminal.message.spec.model;

import com.ai.bss.business.spec.model.BusinessSpecCharacteristicUse;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.SecondaryTable;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * A terminal message spec on cb_message_spec; its specName is kept in cb_spec under the same
 * SPEC_ID.
 */
@Entity
@Table(name = "cb_message_spec")
@SecondaryTable(name = "cb_spec")
public class TerminalMessageSpec {

    /**
     * The database generates this on insert, so it is null before the first save; the cb_spec row
     * is joined by this same column name because no other join column is declared.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "SPEC_ID")
    private Long specId;

    /**
     * Mapped to cb_spec, so every load of a spec joins that table.
     */
    @Column(table = "cb_spec")
    private String specName;

    private Long upSpecId;

    /**
     * The repository checks topic and message-code clashes within one resourceSpecId, and a spec
     * whose value is null counts as a base spec.
     */
    private Long resourceSpecId;

    /**
     * The repository compares this with LIKE, where '_' and '%' act as wildcards rather than
     * literal characters.
     */
    private String specCode;

    private String messageTopic;

    private String messageCode;

    /**
     * Matched with LIKE together with resourceSpecId, but exactly when looking for specs with no
     * resourceSpecId.
     */
    private String messageSpecType;

    /**
     * The comma-separated ids that a request carries.
     */
    @Transient
    private String messageSpecIds;

    // Eager: the cached lookups are serialised after their session has closed.
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinColumn(name = "SPEC_ID")
    private List<BusinessSpecCharacteristicUse> businessSpecCharacteristicUses;

    public Long getSpecId() {
        return specId;
    }

    public void setSpecId(Long specId) {
        this.specId = specId;
    }

    public String getSpecName() {
        return specName;
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }

    public Long getUpSpecId() {
        return upSpecId;
    }

    public void setUpSpecId(Long upSpecId) {
        this.upSpecId = upSpecId;
    }

    public Long getResourceSpecId() {
        return resourceSpecId;
    }

    public void setResourceSpecId(Long resourceSpecId) {
        this.resourceSpecId = resourceSpecId;
    }

    public String getSpecCode() {
        return specCode;
    }

    public void setSpecCode(String specCode) {
        this.specCode = specCode;
    }

    public String getMessageTopic() {
        return messageTopic;
    }

    public void setMessageTopic(String messageTopic) {
        this.messageTopic = messageTopic;
    }

    public String getMessageCode() {
        return messageCode;
    }

    public void setMessageCode(String messageCode) {
        this.messageCode = messageCode;
    }

    public String getMessageSpecType() {
        return messageSpecType;
    }

    public void setMessageSpecType(String messageSpecType) {
        this.messageSpecType = messageSpecType;
    }

    public String getMessageSpecIds() {
        return messageSpecIds;
    }

    public void setMessageSpecIds(String messageSpecIds) {
        this.messageSpecIds = messageSpecIds;
    }

    public List<BusinessSpecCharacteristicUse> getBusinessSpecCharacteristicUses() {
        return businessSpecCharacteristicUses;
    }

    public void setBusinessSpecCharacteristicUses(List<BusinessSpecCharacteristicUse> businessSpecCharacteristicUses) {
        this.businessSpecCharacteristicUses = businessSpecCharacteristicUses;
    }
}
