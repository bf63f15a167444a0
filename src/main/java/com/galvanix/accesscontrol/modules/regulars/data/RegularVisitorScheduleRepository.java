/*
 * Posts a schedule guid to the server's remove-schedule endpoint and turns the reply into a
 * RemoveScheduleResult. It reuses RegularVisitorsRepository.getException to decide whether the
 * server refused, and keeps no state between calls.
 */
package com.galvanix.accesscontrol.modules.regulars.data;

import com.galvanix.accesscontrol.modules.regulars.data.interfaces.IRegularVisitorScheduleRepository;
import com.galvanix.accesscontrol.modules.regulars.data.model.RemoveScheduleResult;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;

import java.util.HashMap;

import io.reactivex.Single;

/** Removes visitor schedules on the server; the visitor then stands among the possible regulars. */
public class RegularVisitorScheduleRepository implements IRegularVisitorScheduleRepository {

    @Override
    public Single<RemoveScheduleResult> remove(String scheduleGuid) {
        HashMap<String, String> form = new HashMap<>();
        form.put("VisitorScheduleGuid", scheduleGuid);
        return HttpClientHelper.volleyPOSTFormDataWithObservable(APIHelper.getBaseUrlWithPathString("RegularVisitors/RemoveVisitorSchedule"), form)
                .flatMap(result -> {
                    // A refusal ends the Single with an error rather than a result holding the
                    // exception, so failures reach onError; a successful result's exception is
                    // always null.
                    Throwable error = RegularVisitorsRepository.getException(result);
                    return error != null ? Single.error(error) : Single.just(new RemoveScheduleResult(scheduleGuid, null));
                });
    }

    @Override
    public void dispose() {
        // Nothing is held between calls.
    }
}
