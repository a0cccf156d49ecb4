package uk.co.rentarel.touchcalendar;

public interface AttendeeColumns {
}
