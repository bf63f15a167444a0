package standin;

/** The booking area's endpoints. */
class BookingEndpoints {

    BookingEndpoints(StandInServer server) throws Exception {
    }
}
