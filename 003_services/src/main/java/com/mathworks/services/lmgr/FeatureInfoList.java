package com.mathworks.services.lmgr;

import java.util.List;

/**
 * Interface to obtain simple FeatureInfo list.
 */
public interface FeatureInfoList {
    List<FeatureInfo> getData();
}
