package com.galvanix.accesscontrol.modules.booking.wizard;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galvanix.accesscontrol.lib.contacts.Contact;
import com.galvanix.accesscontrol.modules.booking.lib.Booking;
import com.galvanix.accesscontrol.utils.Event;

import java.util.Date;
import java.util.List;

/** The wizard's state, shared by its activity and steps: the booking being filled and the step shown. */
public class BookingWizardViewModel extends ViewModel {

    /** Names the step that is shown now; that step starts its work. */
    public final MutableLiveData<Event<NavigationEvent>> onNavigate = new MutableLiveData<>();
    /** The step for the activity to show. */
    final MutableLiveData<ISelector<?>> onStep = new MutableLiveData<>();
    /** The filled booking after the last step; null when the wizard was cancelled. */
    final MutableLiveData<Booking> onFinish = new MutableLiveData<>();

    private BookingWizard mWizard;
    private int mStep = -1;

    /** Shows the first step; a wizard already started keeps its place. */
    void start(BookingWizard wizard) {
        if (mWizard == null) {
            mWizard = wizard;
            next();
        }
    }

    void navigate(ISelector<?> step) {
        onNavigate.setValue(new Event<>(new NavigationEvent(step.getID())));
    }

    public void setBookingType(String bookingType) {
        mWizard.getBooking().setBookingType(bookingType);
    }

    public void setBookingStartDate(Date date) {
        mWizard.getBooking().setBookingStartDate(date);
    }

    public void addContact(Contact contact) {
        mWizard.getBooking().addContact(contact);
    }

    public void addContacts(List<Contact> contacts) {
        mWizard.getBooking().addContacts(contacts);
    }

    /** Shows the next step, or ends the wizard with the booking after the last one. */
    public void next() {
        List<ISelector<?>> steps = mWizard.getSteps();
        if (++mStep < steps.size()) {
            onStep.setValue(steps.get(mStep));
        } else {
            onFinish.setValue(mWizard.getBooking());
        }
    }

    public void cancel() {
        onFinish.setValue(null);
    }
}
