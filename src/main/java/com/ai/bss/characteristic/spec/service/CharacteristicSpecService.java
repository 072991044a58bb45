package com.ai.bss.characteristic.spec.service;

import com.ai.bss.characteristic.spec.model.CharacteristicSpec;

public interface CharacteristicSpecService {

    /**
     * Returns the characteristic with this id, or null where there is none.
     */
    CharacteristicSpec acquireCharacteristicSpec(Long charSpecId);
}
