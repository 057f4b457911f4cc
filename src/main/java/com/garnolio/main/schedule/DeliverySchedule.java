/*
 * Computes which delivery dates and hourly time slots a weekly ServiceSchedule allows.
 * getAvailableDates finds today's weekday entry and picks its before- or after-cut-off lead time
 * by comparing the clock with that entry's cut-off. It shifts the start date by the lead days and
 * passes it to buildAvailableDates, which collects open dates within the next 14 days and sorts
 * them. buildAvailableDates also writes lead hours into the schedule entries and getTimeSlots
 * reads them later, so getAvailableDates must run on the same schedule objects before
 * getTimeSlots.
 */
package com.garnolio.main.schedule;

import com.garnolio.main.logging.AppLogger;
import com.garnolio.main.model2.ServiceLeadTime;
import com.garnolio.main.model2.ServiceSchedule;
import com.garnolio.main.helpers.DateHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DeliverySchedule {

    /**
     * A date counts once, keyed by its formatWeekdayDayMonthAlt form, and only candidates strictly
     * later than startDate's timestamp are added; because the 14 candidates are counted from now,
     * a startDate further ahead leaves fewer of them that pass.
     */
    private static ArrayList<String> buildAvailableDates(int index, List<ServiceSchedule> schedule, Date startDate) {
        ArrayList<String> availableDatesList = new ArrayList<>();
        ArrayList<String> processedDates = new ArrayList<>();
        long currentTimeStamp = startDate.getTime();
        String startDateStr = DateHelper.formatIsoDate(startDate);
        int startDateDayOfWeek = DateHelper.getDayOfWeek(startDateStr);
        // One day in milliseconds (24 × 3600 × 1000), used as the step between candidate dates.
        long cutOffTime = 86400000;
        // When the start date's weekday is open, that date goes in first and its weekday entry
        // gets the lead hours chosen for schedule[index]; isOpenOn throws if no entry matches the
        // weekday, and getAvailableDates catches that.
        if(isOpenOn(schedule, startDate) ){
            availableDatesList.add(DateHelper.formatIsoDate(startDate));
            processedDates.add(DateHelper.formatWeekdayDayMonthAlt(DateHelper.formatIsoDate(startDate)));
            ServiceLeadTime serviceLeadTime = isBeforeCutOff(schedule.get(index).getCutOffTime())
                    ? schedule.get(index).getBeforeCutOffTime() : schedule.get(index).getAfterCutOffTime();
            int serviceLeadHour = serviceLeadTime.getHours();
            schedule.get(schedule.indexOf(findDayByDate(schedule, DateHelper.formatIsoDate(startDate)))).setServiceLeadTime(serviceLeadHour);
        }
        ArrayList<String> availableDatesStr = new ArrayList<>();
        ArrayList<Integer> availableDay = new ArrayList<>();

        //select the next 14 dates starting today;
        for (int i = 0; i <= 13 ; i++){
            final Date next = new Date(new Date().getTime() + (i * cutOffTime));
            String nextDateFixedStr = DateHelper.formatIsoDate(next);
            int nextDay = DateHelper.getDayOfWeek(nextDateFixedStr);
            availableDatesStr.add(nextDateFixedStr);
            availableDay.add(nextDay);
        }

        ArrayList<Integer> daysList = new ArrayList<>();

        //get day of week for this object;
        for(ServiceSchedule day : schedule){
            daysList.add(day.getDay());
        }

        // Weekdays absent from the schedule and day-off entries are skipped; findDayIndex picks
        // the entry for each remaining candidate.
        for (int i = 0; i < availableDay.size(); i++) {
            if(daysList.contains(availableDay.get(i))) {
                Integer dayNum = availableDay.get(i);
                ServiceSchedule serviceDay = schedule.get(findDayIndex(schedule, dayNum));

                if(serviceDay.isDayOff())
                    continue; //skip day

                String formattedDate = availableDatesStr.get(i);
                Date newDate = DateHelper.parseIsoDateUtc(formattedDate);
                boolean canAddDate = !processedDates.contains(DateHelper.formatWeekdayDayMonthAlt(formattedDate)) && newDate.getTime() > currentTimeStamp;
                if (canAddDate) {
                    processedDates.add(DateHelper.formatWeekdayDayMonthAlt(availableDatesStr.get(i)));
                    availableDatesList.add(formattedDate);
                    // Entries are per weekday, so a later date on the start date's weekday keeps
                    // that entry's lead time; later dates on other weekdays reset theirs to 0.
                    if (dayNum != startDateDayOfWeek)
                        schedule.get(schedule.indexOf(serviceDay)).setServiceLeadTime(0);

                }
            }
        }
        // Sorts the list in place, ascending by the UTC-parsed date, before it is copied into the
        // returned list.
        sortDates(availableDatesList);
        ArrayList<String> result = new ArrayList<>(availableDatesList.size());
        result.addAll(availableDatesList);
        return result;
    }

    /**
     * Keeps the index of the last entry whose day matches, so with duplicate weekdays the last one
     * wins; with no match it returns 1, which points at the second entry.
     */
    private static int findDayIndex(List<ServiceSchedule> schedule, int startDateDayOfWeek){
        int index = 1;
        for(ServiceSchedule day : schedule){
            if(startDateDayOfWeek == day.getDay()) {
                index = schedule.indexOf(day);
            }
        }
        return index;
    }

    /**
     * Returns the last entry whose day equals the date's weekday, or null when none matches.
     */
    private static ServiceSchedule findDayByDate(List<ServiceSchedule> schedule, String date) {
        int dayId = DateHelper.getDayOfWeek(date);
        ServiceSchedule serviceDay = null;
        for (ServiceSchedule day : schedule) {
            if (dayId == day.getDay()) {
                serviceDay = day;
            }
        }
        return serviceDay;
    }

    /**
     * True only while the current time is earlier than the cut-off clock time as
     * DateHelper.getClockTimeMillis converts it; at or after the cut-off the after-cut-off lead
     * applies.
     */
    private static boolean isBeforeCutOff(String serviceLeadTime) {
        long timeNow = System.currentTimeMillis();
        return timeNow < DateHelper.getClockTimeMillis(serviceLeadTime);
    }

    private static boolean isOpenOn(List<ServiceSchedule> schedule, Date date) {
        ServiceSchedule serviceDay = findDayByDate(schedule, DateHelper.formatIsoDate(date));
        boolean closed = serviceDay.isDayOff();
        return !closed;
    }

    private static List<String> sortDates(List<String> dates){
        Collections.sort(dates, (o1, o2) -> {
            Date date1 = DateHelper.parseIsoDateUtc(o1);
            Date date2 = DateHelper.parseIsoDateUtc(o2);
            return date1.compareTo(date2);
        });

        return dates;
    }

    /**
     * Example: with a before-cut-off lead of 2 days, the start date is now plus 172800000 ms, and
     * the result holds that date if open plus later open dates in the 14-day window. Any
     * exception, including a weekday with no entry, is printed and an empty list is returned.
     */
    public static ArrayList<String> getAvailableDates(List<ServiceSchedule> schedule) {
        ArrayList<String> mDatesList = new ArrayList<>();
        int timeDiff = 86400000;
        Date dateToday = new Date();
        String formattedDate = DateHelper.formatIsoDate(new Date());
        long todayMillis = System.currentTimeMillis();
        int today = DateHelper.getDayOfWeek(formattedDate);
        int dayIndex = findDayIndex(schedule, today);
        try {
            long startDate;
            ServiceLeadTime serviceLeadTime = isBeforeCutOff(schedule.get(dayIndex).getCutOffTime()) ? schedule.get(dayIndex).getBeforeCutOffTime() : schedule.get(dayIndex).getAfterCutOffTime();
            startDate = dateToday.getTime() + ((serviceLeadTime.getDays() * timeDiff));
            long leadTime = todayMillis + ((isBeforeCutOff(schedule.get(dayIndex).getCutOffTime()) ? schedule.get(dayIndex).getBeforeCutOffTime().getHours() : schedule.get(dayIndex).getAfterCutOffTime().getHours()) * 3600000);
            Date startDateFixed = new Date(startDate);
            Date leadFixed = new Date(leadTime);
            mDatesList = buildAvailableDates(dayIndex, schedule, startDateFixed);
            AppLogger.debugFormat("deliveryAvailableDates", mDatesList);
        } catch (Exception e){
            e.printStackTrace();
        }
        return mDatesList;

    }

    /**
     * Builds getDeliveryNumberOfSlots slots, each getDeliveryTimeInterval hours long, starting at
     * the entry's delivery start time with the minute unchanged; it relies on the serviceLeadTime
     * that buildAvailableDates stored.
     */
    public static ArrayList<String> getTimeSlots(List<ServiceSchedule> schedule, String dateStr){
        //let's find delivery Start Time, slots, and interval;
        ServiceSchedule dayServiceDay = findDayByDate(schedule, dateStr);
        ArrayList<String> availableSlots = new ArrayList<>();

        Date startDate = DateHelper.parseClockTime(dayServiceDay.getDeliveryStartTime());
        int startHour = DateHelper.getRoundedHour(DateHelper.formatIsoDate(startDate));
        int startMin = DateHelper.getMinuteOfHour(DateHelper.formatIsoDate(startDate));
        int currentHour = DateHelper.getRoundedHour(DateHelper.formatIsoDate(new Date()));
        int fixedStartHour = startHour;
        Date matchDate = DateHelper.parseIsoDateUtc(dateStr);
        // The earliest allowed hour is the later of the current hour and the start hour, counting
        // the current hour only for today, plus the lead hours; for example, today with start 9,
        // lead 2 and current hour 10 gives 12.
        fixedStartHour = (DateHelper.isSameDay(new Date() ,matchDate)) &&
                (currentHour + dayServiceDay.getServiceLeadTime()) > (fixedStartHour + dayServiceDay.getServiceLeadTime()) ?
                (currentHour + dayServiceDay.getServiceLeadTime()) : (fixedStartHour + dayServiceDay.getServiceLeadTime());

        // Example on a later date: start 9, interval 2, 4 slots and lead 3 give fixedStartHour 12;
        // the 9 slot is dropped, the 11 slot stays because 12 falls inside it, and the 13 and 15
        // slots stay because 12 is before them.
        for (int i = 0; i < dayServiceDay.getDeliveryNumberOfSlots(); i++) {
            if(DateHelper.isSameDay(new Date(), matchDate)) {
                // Today keeps only slots starting after fixedStartHour; with 12 from the example
                // above, only the 13 and 15 slots remain.
                if(fixedStartHour < startHour)
                    availableSlots.add(DateHelper.formatClockTime(startHour+": "+startMin) + " " + DateHelper.formatClockTime((startHour + dayServiceDay.getDeliveryTimeInterval())+":"+startMin));
            }
            else {
                // A lead time of 0, which buildAvailableDates sets for later dates on weekdays
                // other than the start date's, lists all slots.
                if(dayServiceDay.getServiceLeadTime() == 0){
                    availableSlots.add(DateHelper.formatClockTime(startHour+": "+startMin) + " " + DateHelper.formatClockTime((startHour + dayServiceDay.getDeliveryTimeInterval())+":"+startMin));
                }
               else if ((fixedStartHour > startHour &&  fixedStartHour < (startHour + dayServiceDay.getDeliveryTimeInterval())) || fixedStartHour < startHour) {
                    availableSlots.add(DateHelper.formatClockTime(startHour+": "+startMin) + " " + DateHelper.formatClockTime((startHour + dayServiceDay.getDeliveryTimeInterval())+":"+startMin));
                }
            }
            startHour = startHour + dayServiceDay.getDeliveryTimeInterval();
        }
        return availableSlots;
    }

}
