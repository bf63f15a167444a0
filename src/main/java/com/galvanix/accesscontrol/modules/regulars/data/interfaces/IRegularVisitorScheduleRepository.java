package com.galvanix.accesscontrol.modules.regulars.data.interfaces;

import com.galvanix.accesscontrol.modules.regulars.data.model.RemoveScheduleResult;

import io.reactivex.Single;

/** Visitor schedules on the server. */
public interface IRegularVisitorScheduleRepository {

    /** Removes the schedule; an error when the server refuses. */
    Single<RemoveScheduleResult> remove(String scheduleGuid);

    void dispose();
}
