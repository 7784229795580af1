/*
 * Stores the scanner's events, registrations, attendees, attendee detail rows, sessions,
 * per-session attendee rows and check-ins in a local SQLite database through ORMLite, with one
 * table per model class. Each data method gets its DAO from a lazily cached getter, builds an
 * ORMLite query, delete or update keyed on id and link columns such as eid, sid and aid, and runs
 * it. Saving works by id: events, registrations and session attendees update existing rows, while
 * attendees and sessions skip rows that already exist. Event sync state lives in lastSync, where
 * zero means not synced, markEventSynced stamps the current time and resetEvent sets it back to
 * zero. Most data methods catch SQLException, print it and return false, zero, null or an empty
 * list, so a caller cannot tell a database failure from missing data.
 */
package com.sytania.scanner;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.sytania.scanner.httpmodel.Attendee;
import com.sytania.scanner.httpmodel.AttendeeCheckIn;
import com.sytania.scanner.httpmodel.AttendeeMain;
import com.sytania.scanner.httpmodel.AttendeesDetails;
import com.sytania.scanner.httpmodel.Event;
import com.sytania.scanner.httpmodel.Registration;
import com.sytania.scanner.httpmodel.Session;
import com.sytania.scanner.httpmodel.SessionAttendee;
import com.sytania.scanner.utils.AppLog;
import com.sytania.scanner.utils.Utils;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Callable;

/**
 * OrmLiteSqliteOpenHelper calls onCreate when the database file is first created and onUpgrade
 * when the version given to the constructor is higher than the stored one.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    public static String TAG = "DatabaseHelper";

    /**
     * One cached DAO per table, filled on first use by the matching getter near the end of the
     * class; all table access below goes through those getters rather than these fields.
     */
    private Dao eventDao = null;
    private Dao registrationDao = null;
    private Dao attendeeDao = null;
    private Dao sessionDao = null;
    private Dao attendeesDetailsDao = null;
    private Dao sessionAttendeeDao = null;
    private Dao checkInDao = null;

    /**
     * Raising the version number here from 1 makes the next open run onUpgrade, which drops and
     * recreates every table.
     */
    public DatabaseHelper(Context context) {
        super(context, "ivvy.db", null, 1);
    }

    /**
     * Creates one table per model class; a new model class needs a createTable call here and a
     * dropTable call in onUpgrade, or its table never exists.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            Log.i(DatabaseHelper.class.getName(), "onCreate");
            TableUtils.createTable(connectionSource, Event.class);
            TableUtils.createTable(connectionSource, Registration.class);
            TableUtils.createTable(connectionSource, Attendee.class);
            TableUtils.createTable(connectionSource, Session.class);
            TableUtils.createTable(connectionSource, AttendeesDetails.class);
            TableUtils.createTable(connectionSource, SessionAttendee.class);
            TableUtils.createTable(connectionSource, AttendeeCheckIn.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            // The overridden signature cannot throw SQLException, so the failure is wrapped as
            // unchecked; the helper cannot work without its tables, so continuing silently would
            // only move the failure to the first query.
            throw new RuntimeException(e);
        }
    }

    /**
     * Takes no account of oldVersion or newVersion: any upgrade drops all seven tables, and the
     * true argument asks ORMLite to ignore errors such as a table that does not exist yet.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Log.i(DatabaseHelper.class.getName(), "onUpgrade");
            TableUtils.dropTable(connectionSource, Event.class, true);
            TableUtils.dropTable(connectionSource, Registration.class, true);
            TableUtils.dropTable(connectionSource, Attendee.class, true);
            TableUtils.dropTable(connectionSource, Session.class, true);
            TableUtils.dropTable(connectionSource, AttendeesDetails.class, true);
            TableUtils.dropTable(connectionSource, SessionAttendee.class, true);
            TableUtils.dropTable(connectionSource, AttendeeCheckIn.class, true);
            // Rebuilding through onCreate leaves every table empty, so all locally stored events,
            // attendees and check-ins are gone after an upgrade.
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    /** event db access */

    // delete event by id
    public void deleteEvent(int eid) {
        // The deletes run as separate statements with no transaction; if one throws, the remaining
        // steps are skipped and the rows already deleted stay deleted.
        try {

            // event delete
            DeleteBuilder<Event, Integer> eventDeleteBuilder = getEventDao().deleteBuilder();
            eventDeleteBuilder.where().eq("id", eid);
            eventDeleteBuilder.delete();

            // attendee delete
            DeleteBuilder<Attendee, Integer> attendeeDeleteBuilder = getAttendeeDao().deleteBuilder();
            attendeeDeleteBuilder.where().eq("eid", eid);
            attendeeDeleteBuilder.delete();

            // attendee details delete
            DeleteBuilder<AttendeesDetails, Integer> attendeesDetailsDeleteBuilder = getAttendeesDetailsDao().deleteBuilder();
            attendeesDetailsDeleteBuilder.where().eq("eid", eid);
            attendeesDetailsDeleteBuilder.delete();

            // session delete
            QueryBuilder<Session, Integer> sessionQueryBuilder = getSessionDao().queryBuilder();
            sessionQueryBuilder.where().eq("eid", eid);
            ArrayList<Session> sessions = (ArrayList) sessionQueryBuilder.query();

            // For an event with no sessions the loop does nothing and the session delete below
            // removes zero rows.
            for (Session session : sessions) {
                AppLog.logDebug(TAG, "session name=" + session.sName);

                DeleteBuilder<SessionAttendee, Integer> sessionAttendeeDeleteBuilder = getSessionAttendeeDao().deleteBuilder();
                sessionAttendeeDeleteBuilder.where().eq("sid", session.iId);
                sessionAttendeeDeleteBuilder.delete();
            }

            DeleteBuilder<Session, Integer> sessionDeleteBuilder = getSessionDao().deleteBuilder();
            sessionDeleteBuilder.where().eq("eid", eid);
            sessionDeleteBuilder.delete();

            // delete mRestrations
            DeleteBuilder<Registration, Integer> registrationDeleteBuilder = getRegistrationDao().deleteBuilder();
            registrationDeleteBuilder.where().eq("eid", eid);
            registrationDeleteBuilder.delete();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // get all events that were last synced before a certain time (timestamp)
    public ArrayList getEventsSyncedBefore(long datetime) {
        // Starts as an empty list so an SQLException still returns an empty list rather than null.
        ArrayList<Event> events = new ArrayList<Event>();

        try {

            QueryBuilder<Event, Integer> query = getEventDao().queryBuilder();

            // Matches 0 < lastSync <= datetime, with lastSync in milliseconds as written by
            // markEventSynced; for datetime 1000, rows with lastSync 0, 500, 1000 and 1500 give:
            // excluded as never synced, included, included, excluded.
            Where<Event, Integer> where = query.where();
            where.le("lastSync", datetime);
            where.and();
            where.ne("lastSync", 0);

            events = (ArrayList<Event>) query.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return events;
    }

    public Event getEvent(String eid) {

        // Returns null both when no event has this id and when the query fails.
        Event event = null;

        try {

            QueryBuilder<Event, Integer> queryBuilder = getEventDao().queryBuilder();
            // Integer.parseInt throws NumberFormatException for a non-numeric eid; only
            // SQLException is caught, so that exception reaches the caller.
            Where<Event, Integer> where = queryBuilder.where();
            where.eq("id", Integer.parseInt(eid));

            event = queryBuilder.queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return event;
    }

    /**
     * True only when the event row exists and lastSync is not zero; a missing row, a reset event
     * (lastSync 0) and a query failure all give false.
     */
    public boolean isEventSynced(int eid) {

        try {
            QueryBuilder<Event, Integer> queryBuilder = getEventDao().queryBuilder();
            Where<Event, Integer> where = queryBuilder.where();
            where.eq("id", eid);

            Event event = queryBuilder.queryForFirst();

            return event != null && event.lastSync != 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Counts instead of loading the row; any count of one or more means present, and a failure
     * reports false.
     */
    public boolean hasEvent(int eid) {

        try {

            QueryBuilder<Event, Integer> queryBuilder = getEventDao().queryBuilder();
            Where<Event, Integer> where = queryBuilder.where();
            where.eq("id", eid);

            return queryBuilder.countOf() >= 1;

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    /** event db access */





    /** mAttendee db access */

    public boolean hasAttendeeDetails(int aid) {

        // Looks up detail rows by aid alone, across all events, while getAttendeesDetails also
        // filters by eid.
        boolean result = false;

        try {
            QueryBuilder<AttendeesDetails, Integer> queryBuilder = getAttendeesDetailsDao().queryBuilder();
            Where<AttendeesDetails, Integer> where = queryBuilder.where();
            where.eq("aid", aid);

            result = queryBuilder.countOf() >= 1;

        } catch (SQLException e) {
            e.printStackTrace();
        }

        AppLog.logDebug(TAG, "attendeeDetailsExists-" + result);
        return result;
    }

    /**
     * Checks the id across all events, so saveAttendees treats an attendee already stored under
     * another event as existing and leaves its eid unchanged.
     */
    public boolean hasAttendeeWithId(int aid) {
        long count = 0;

        try {

            QueryBuilder<Attendee, Integer> attendeeQueryBuilder = getAttendeeDao().queryBuilder();
            Where<Attendee, Integer> where = attendeeQueryBuilder.where();
            where.eq("id", aid);

            count = attendeeQueryBuilder.countOf();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return count >= 1;
    }

    /**
     * Both conditions must hold, so an attendee stored under a different event gives false here
     * even though hasAttendeeWithId gives true.
     */
    public boolean hasAttendeeForEvent(int aid, int eid) {
        long count = 0;

        try {

            QueryBuilder<Attendee, Integer> attendeeQueryBuilder = getAttendeeDao().queryBuilder();
            Where<Attendee, Integer> where = attendeeQueryBuilder.where();
            where.eq("id", aid);
            where.and();
            where.eq("eid", eid);

            count = attendeeQueryBuilder.countOf();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return count >= 1;
    }

    /**
     * Returns the first row with this id, or null when there is none or the query fails.
     */
    public Attendee getAttendee(int aid) {
        try {
            QueryBuilder<Attendee, Integer> queryBuilder = getAttendeeDao().queryBuilder();
            Where<Attendee, Integer> where = queryBuilder.where();
            where.eq("id", aid);

            return queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds one AttendeeMain from the session attendee row for (aid, sid) when isCheckinSession
     * is true, otherwise from the event attendee row for aid, where sid is ignored.
     */
    public AttendeeMain getAttendeeMain(int aid, int sid, boolean isCheckinSession) {

        AttendeeMain mAttendeeMain = new AttendeeMain();

        // copy the attendee fields into mAttendeeMain
        if (isCheckinSession) {
            // No matching row makes the lookup return null, and the first field copy then throws
            // NullPointerException, which this method does not catch.
            SessionAttendee sessionAttendee = getSessionAttendeeForSession(aid, sid);
            mAttendeeMain.iId = sessionAttendee.iId;
            mAttendeeMain.sRegistrationId = sessionAttendee.sRegistration;
            mAttendeeMain.sRegistrationStatus = sessionAttendee.sRegistrationStatus;
            mAttendeeMain.sTicket = sessionAttendee.sTicket;
            mAttendeeMain.sFirstname = sessionAttendee.sFirstname;
            mAttendeeMain.sLastname = sessionAttendee.sLastname;
            mAttendeeMain.sEmail = sessionAttendee.sEmail;
            mAttendeeMain.sHasAttended = sessionAttendee.sHasAttended;
            mAttendeeMain.sBarcode = sessionAttendee.sBarcode;
        } else {
            Attendee attendee = getAttendee(aid);
            mAttendeeMain.iId = attendee.iId;
            mAttendeeMain.sRegistrationId = attendee.sRegistration;
            mAttendeeMain.sRegistrationStatus = attendee.sRegistrationStatus;
            mAttendeeMain.sTicket = attendee.sTicket;
            mAttendeeMain.sFirstname = attendee.sFirstname;
            mAttendeeMain.sLastname = attendee.sLastname;
            mAttendeeMain.sEmail = attendee.sEmail;
            mAttendeeMain.sHasAttended = attendee.sHasAttended;
            mAttendeeMain.sBarcode = attendee.sBarcode;
        }

        return mAttendeeMain;
    }

    // get all mAttendees of an event, ordered by first name
    public ArrayList getAttendees(int eid) {
        // Initialised empty so a failed query still hands back an empty list.
        ArrayList<Attendee> ret = new ArrayList<Attendee>();

        try {
            QueryBuilder<Attendee, Integer> queryBuilder = getAttendeeDao().queryBuilder();
            // Only these columns are read from the table, so other fields of each returned
            // Attendee, such as ticket, registration status and barcode, are not filled from the
            // row.
            queryBuilder.selectColumns("eid", "id", "firstName",
                    "lastName", "email", "registration", "hasAttended");
            Where<Attendee, Integer> where = queryBuilder.where();
            where.eq("eid", eid);

            // Orders case-insensitively, so "alice" sorts before "Bob"; a plain ORDER BY in SQLite
            // would put "Bob" first because uppercase letters compare lower.
            queryBuilder.orderByRaw("firstName COLLATE NOCASE");

            ret = (ArrayList<Attendee>) queryBuilder.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return ret;
    }

    // get all mAttendees of a registration, ordered by first and last name
    public ArrayList getAttendeesByRegistration(int rid) {
        // Unlike getAttendees this loads all columns, filtered on the registration column.
        ArrayList<Attendee> ret = new ArrayList<Attendee>();

        try {
            QueryBuilder<Attendee, Integer> queryBuilder = getAttendeeDao().queryBuilder();

            Where<Attendee, Integer> where = queryBuilder.where();
            where.eq("registration", rid);

            // Orders by first name then last name with the default case-sensitive comparison, so
            // "Bob" comes before "alice" here, unlike the NOCASE order in getAttendees.
            queryBuilder.orderBy("firstName", true);
            queryBuilder.orderBy("lastName", true);

            ret = (ArrayList<Attendee>) queryBuilder.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Starts as null, so a failed query returns null here rather than the empty list most other
     * list methods return.
     */
    public ArrayList getAttendeesDetails(int aid, int eid) {
        ArrayList<AttendeesDetails> details = null;

        try {
            QueryBuilder<AttendeesDetails, Integer> queryBuilder = getAttendeesDetailsDao().queryBuilder();
            Where<AttendeesDetails, Integer> where = queryBuilder.where();
            where.eq("aid", aid);
            where.and();
            where.eq("eid", eid);

            // Sorts detail rows by their key column without regard to case.
            queryBuilder.orderByRaw("key COLLATE NOCASE");

            details = (ArrayList<AttendeesDetails>) queryBuilder.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return details;
    }


    /**
     * Inserts only attendees whose id is not stored yet; existing rows are left as they are, not
     * updated with the new data.
     */
    public void saveAttendees(final ArrayList attendees, final String eid) {

        try {
            // The registration DAO only supplies callBatchTasks, which groups the work inside call
            // into one batch; the inserts themselves go through the attendee DAO.
            Dao dao = getRegistrationDao();

            dao.callBatchTasks(new Callable<Void>() {

                public Void call() throws SQLException {
                    Iterator it = attendees.iterator();
                    while (it.hasNext()) {

                        Attendee obj = (Attendee) it.next();
                        // hasAttendeeWithId catches its own SQLException and reports false, so a
                        // failed check leads to a create attempt.
                        if (hasAttendeeWithId(obj.iId)) {
                            AppLog.logDebug(TAG, "attendee exists");

                        } else {
                            // eid is parsed again for each new attendee; a non-numeric eid throws
                            // inside call, ends the loop, and is caught by the generic catch
                            // below.
                            obj.iEId = Integer.parseInt(eid);
                            getAttendeeDao().create(obj);

                            AppLog.logDebug(TAG, "saved mAttendee=" + obj.iId);
                        }
                    }

                    return null;
                }
            });

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Always inserts, with no existence check, so saving the same details twice stores them twice.
     */
    public void saveAttendeeDetails(AttendeesDetails obj) {

        try {
            getAttendeesDetailsDao().create(obj);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes every field of the object to the row with the same id; with no such row nothing
     * changes. updateAttendeeRecord below does the same.
     */
    public void updateAttendee(Attendee mAttendee) {
        try {
            getAttendeeDao().update(mAttendee);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateAttendeeRecord(Attendee mAttendee) {

        try {
            getAttendeeDao().update(mAttendee);

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the number of attendee rows for the event, or 0 when the count fails.
     */
    public long countAttendees(int eid) {
        try {

            QueryBuilder<Attendee, Integer> queryBuilder = getAttendeeDao().queryBuilder();
            Where<Attendee, Integer> where = queryBuilder.where();
            where.eq("eid", eid);

            return queryBuilder.countOf();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /** mAttendee db access */


    /** session db access */

    public void saveSessions(final ArrayList sessions, final String eid) {
        // Inserts sessions whose id is not stored yet and skips the rest; the batch groups all
        // inserts into one call.
        try {

            getSessionDao().callBatchTasks(new Callable<Void>() {

                public Void call() throws SQLException {
                    for (int i = 0; i < sessions.size(); i++) {
                        Session session = (Session) sessions.get(i);
                        // Both time strings are rewritten on every session in the list, including
                        // ones that are then skipped, so the caller's objects are changed either
                        // way; the input pattern is "yyyy-MM-d H:mm" and the stored form is "dd
                        // MMM yyyy hh:mm aa".
                        session.sEnd = Utils.reformatDateUtc(session.sEnd, "yyyy-MM-d H:mm", "dd MMM yyyy hh:mm aa");
                        session.sStart = Utils.reformatDateUtc(session.sStart, "yyyy-MM-d H:mm", "dd MMM yyyy hh:mm aa");

                        if (hasSession(session.iId)) {
                            AppLog.logDebug(TAG, "session exists");
                        } else {
                            // Integer.parseInt runs once per new session; a non-numeric eid throws
                            // inside call and is caught by the generic catch, stopping the loop.
                            session.iEId = Integer.parseInt(eid);
                            getSessionDao().create(session);
                            AppLog.logDebug(TAG, "saved mSession=" + session.iId);
                        }
                    }
                    return null;
                }
            });

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when any session row has this id, in any event; a failure reports false.
     */
    public boolean hasSession(int sid) {
        long count = 0;
        try {
            QueryBuilder<Session, Integer> queryBuilder = getSessionDao().queryBuilder();
            Where<Session, Integer> where = queryBuilder.where();
            where.eq("id", sid);
            count = queryBuilder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return count >= 1;
    }

    /**
     * Returns null when no session has this id or the query fails.
     */
    public Session getSession(int sid) {
        try {

            QueryBuilder<Session, Integer> queryBuilder = getSessionDao().queryBuilder();
            Where<Session, Integer> where = queryBuilder.where();
            where.eq("id", sid);

            return queryBuilder.queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Counts the sessions stored for the event, 0 on failure.
     */
    public long countSessions(int eid) {

        long count = 0;

        try {

            QueryBuilder<Session, Integer> queryBuilder = getSessionDao().queryBuilder();
            Where<Session, Integer> where = queryBuilder.where();
            where.eq("eid", eid);

            count = queryBuilder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return count;
    }

    /** session db access */



    /** mSessionAttendees db access */

    public SessionAttendee getSessionAttendee(int sid) {
        // Matches the argument against the id column, not the sid column, and returns the first
        // such row in any session.
        try {
            QueryBuilder<SessionAttendee, Integer> queryBuilder = getSessionAttendeeDao().queryBuilder();
            Where<SessionAttendee, Integer> where = queryBuilder.where();
            where.eq("id", sid);

            return queryBuilder.queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /** session mSessionAttendees access */

    public long countSessionAttendees(int sid) {

        // Counts rows whose sid equals the argument, 0 on failure.
        try {

            QueryBuilder<SessionAttendee, Integer> queryBuilder = getSessionAttendeeDao().queryBuilder();
            Where<SessionAttendee, Integer> where = queryBuilder.where();
            where.eq("sid", sid);

            return queryBuilder.countOf();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Same call as updateSessionAttendee at the end of the class: every field is written to the
     * row with the object's id.
     */
    public void updateSessionAttendeeRecord(SessionAttendee sessionAttendee) {

        try {
            getSessionAttendeeDao().update(sessionAttendee);

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs the same query as hasSessionAttendeeForSession: id holds the attendee and sid the
     * session.
     */
    public boolean hasSessionAttendee(int aid, int sid) {

        long count = 0;

        try {
            QueryBuilder<SessionAttendee, Integer> queryBuilder = getSessionAttendeeDao().queryBuilder();
            Where<SessionAttendee, Integer> where = queryBuilder.where();
            where.eq("id", aid);
            where.and();
            where.eq("sid", sid);

            count = queryBuilder.countOf();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return count >= 1;
    }


    /**
     * An attendee can appear under several sessions, so both id and sid are needed to find a
     * single session attendee row.
     */
    public boolean hasSessionAttendeeForSession(int attendeeId, int sessionId) {
        long count = 0;

        try {

            QueryBuilder<SessionAttendee, Integer> queryBuilder = getSessionAttendeeDao().queryBuilder();
            Where<SessionAttendee, Integer> where = queryBuilder.where();
            where.eq("id", attendeeId);
            where.and();
            where.eq("sid", sessionId);

            count = queryBuilder.countOf();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return count >= 1;
    }

    /**
     * Returns the first row matching both attendee and session, or null; getAttendeeMain does not
     * check for that null.
     */
    public SessionAttendee getSessionAttendeeForSession(int attendeeId, int sessionId) {

        try {

            QueryBuilder<SessionAttendee, Integer> queryBuilder = getSessionAttendeeDao().queryBuilder();
            Where<SessionAttendee, Integer> where = queryBuilder.where();
            where.eq("id", attendeeId);
            where.and();
            where.eq("sid", sessionId);

            return queryBuilder.queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Unlike the other bulk saves this runs without callBatchTasks, so each create or update is
     * its own statement.
     */
    public void saveSessionAttendees(ArrayList sessionAttendees, String sid) {
        AppLog.logDebug(TAG, "session id=" + sid);
        // Parsed outside the try, so a non-numeric sid throws NumberFormatException to the caller
        // before any row is written.
        int sessionId = Integer.parseInt(sid);

        // iterate to check if mSessionAttendees exists
        try {

            Iterator it = sessionAttendees.iterator();
            while (it.hasNext()) {
                SessionAttendee obj = (SessionAttendee) it.next();
                // iSId is set on both branches so the written row always carries the session being
                // saved; existing rows are updated, not skipped.
                if (hasSessionAttendeeForSession(obj.iId, sessionId)) {
                    AppLog.logDebug(TAG, "session atteendee exists");
                    obj.iSId = sessionId;
                    getSessionAttendeeDao().update(obj);
                } else {
                    obj.iSId = sessionId;
                    getSessionAttendeeDao().create(obj);
                    AppLog.logDebug(TAG, "saved mSessionAttendees =" + obj.iId);
                }
            }


        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /** mSessionAttendees db access */







    /** check-in db access */

    public int countCheckIns(int eid) {

        // Counts check-ins of every type whose eventId equals eid, returning 0 on failure.
        try {

            QueryBuilder<AttendeeCheckIn, Integer> queryBuilder = getCheckInDao().queryBuilder();
            Where<AttendeeCheckIn, Integer> where = queryBuilder.where();
            where.eq("eventId", eid);

            // countOf returns a long; the cast to int is kept here and in the two counters below.
            return (int) queryBuilder.countOf();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Counts rows with type "E" across all events, not limited to one event.
     */
    public int countEventCheckIns() {

        try {

            QueryBuilder<AttendeeCheckIn, Integer> queryBuilder = getCheckInDao().queryBuilder();
            Where<AttendeeCheckIn, Integer> where = queryBuilder.where();
            where.eq("type", "E");

            return (int) queryBuilder.countOf();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Same as countEventCheckIns but for type "S".
     */
    public int countSessionCheckIns() {

        try {

            QueryBuilder<AttendeeCheckIn, Integer> queryBuilder = getCheckInDao().queryBuilder();
            Where<AttendeeCheckIn, Integer> where = queryBuilder.where();
            where.eq("type", "S");

            return (int) queryBuilder.countOf();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Here eid is a String compared directly with the eventId column, while countCheckIns passes
     * an int for the same column.
     */
    public ArrayList getCheckInsForEvent(String eid) {

        ArrayList<AttendeeCheckIn> checkIns = new ArrayList<AttendeeCheckIn>();

        try {

            QueryBuilder<AttendeeCheckIn, Integer> queryBuilder = getCheckInDao().queryBuilder();
            Where<AttendeeCheckIn, Integer> where = queryBuilder.where();
            where.eq("eventId", eid);

            checkIns = (ArrayList<AttendeeCheckIn>) queryBuilder.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return checkIns;
    }

    /**
     * Matches the attendee id against the id column only, so a check-in of any type or event
     * counts.
     */
    public boolean hasCheckIn(int aid) {

        try {
            QueryBuilder<AttendeeCheckIn, Integer> queryBuilder = getCheckInDao().queryBuilder();
            Where<AttendeeCheckIn, Integer> where = queryBuilder.where();
            where.eq("id", aid);
            return queryBuilder.countOf() >= 1;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * queryForId looks up by the DAO's id field; null when no row has that id or the lookup fails.
     */
    public AttendeeCheckIn getCheckInById(int id) {

        try {
            Dao<AttendeeCheckIn, Integer> dao = getCheckInDao();
            return dao.queryForId(id);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * No ordering is set, so which "E" row comes back is whatever the database returns first; null
     * when none exist.
     */
    public AttendeeCheckIn getFirstEventCheckIn() {

        try {

            QueryBuilder<AttendeeCheckIn, Integer> queryBuilder = getCheckInDao().queryBuilder();
            Where<AttendeeCheckIn, Integer> where = queryBuilder.where();
            where.eq("type", "E");

            return queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Filters on the sessionid column, spelled differently from the sid column used by the session
     * attendee table.
     */
    public boolean hasSessionCheckIn(int aid, int sid) {

        try {

            QueryBuilder<AttendeeCheckIn, Integer> queryBuilder = getCheckInDao().queryBuilder();
            Where<AttendeeCheckIn, Integer> where = queryBuilder.where();
            where.eq("id", aid);
            where.and();
            where.eq("sessionid", sid);

            return queryBuilder.countOf() >= 1;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Counterpart of getFirstEventCheckIn for type "S", also with no ordering.
     */
    public AttendeeCheckIn getFirstSessionCheckIn() {

        try {
            QueryBuilder<AttendeeCheckIn, Integer> queryBuilder = getCheckInDao().queryBuilder();
            Where<AttendeeCheckIn, Integer> where = queryBuilder.where();
            where.eq("type", "S");

            return queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * deleteById removes the row whose id field equals aid; with no such row nothing is deleted.
     */
    public void deleteCheckIn(int aid) {

        try {
            getCheckInDao().deleteById(aid);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always inserts, with no existence check.
     */
    public void saveCheckIn(AttendeeCheckIn cIn) {

        try {
            getCheckInDao().create(cIn);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /** check-in db access */







    /** Registration db access */

    public long countRegistrations(int eid) {

        // Counts registrations stored for the event, 0 on failure.
        try {
            QueryBuilder<Registration, Integer> queryBuilder = getRegistrationDao().queryBuilder();
            Where<Registration, Integer> where = queryBuilder.where();
            where.eq("eid", eid);

            return queryBuilder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Checks the id across all events; a failure reports false.
     */
    public boolean hasRegistration(int oid) {

        long count = 0;

        try {

            QueryBuilder<Registration, Integer> queryBuilder = getRegistrationDao().queryBuilder();
            Where<Registration, Integer> where = queryBuilder.where();
            where.eq("id", oid);

            count = queryBuilder.countOf();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return count >= 1;
    }

    /**
     * Unlike saveAttendees and saveSessions, existing registrations are updated with the new data
     * rather than skipped.
     */
    public void saveRegistrations(final ArrayList registrations, final String eventId) {

        try {
            getRegistrationDao().callBatchTasks(new Callable<Void>() {

                public Void call() throws SQLException {
                    Iterator it = registrations.iterator();
                    while (it.hasNext()) {

                        Registration obj = (Registration) it.next();
                        // iEid is set before update as well as before create, so an existing
                        // registration is moved to the event being saved.
                        if (hasRegistration(obj.iId)) {

                            obj.iEid = Integer.parseInt(eventId);
                            AppLog.logDebug(TAG, "registration exists");
                            getRegistrationDao().update(obj);
                        } else {
                            obj.iEid = Integer.parseInt(eventId);
                            getRegistrationDao().create(obj);
                            AppLog.logDebug(TAG, "saved mRestration=" + obj.iId);

                        }
                    }

                    return null;
                }
            });

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Single-record version of saveRegistrations, run without a batch; eid is already an int, so
     * nothing is parsed.
     */
    public void saveRegistration(Registration registration, int eid) {
        AppLog.logDebug(TAG, "saveRegistration-eID" + eid);
        try {
            if (hasRegistration(registration.iId)) {
                AppLog.logDebug(TAG, "registration exists");
                registration.iEid = eid;
                getRegistrationDao().update(registration);
            } else {
                registration.iEid = eid;
                getRegistrationDao().create(registration);
                AppLog.logDebug(TAG, "saved mRestration=" + registration.iId);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the event's registrations sorted by first name without regard to case, or an empty
     * list on failure.
     */
    public ArrayList getRegistrations(int eid) {
        ArrayList<Registration> ret = new ArrayList<Registration>();

        try {
            QueryBuilder<Registration, Integer> queryBuilder = getRegistrationDao().queryBuilder();
            // Only these columns are read, so other Registration fields of the results are not
            // filled from the rows.
            queryBuilder.selectColumns("eid", "id", "firstName",
                    "lastName", "phone");
            Where<Registration, Integer> where = queryBuilder.where();
            where.eq("eid", eid);

            queryBuilder.orderByRaw("firstName COLLATE NOCASE");

            ret = (ArrayList<Registration>) queryBuilder.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Returns the first registration with this id, or null when none exists or the query fails.
     */
    public Registration getRegistration(int oid) {

        Registration registration = null;

        try {

            QueryBuilder<Registration, Integer> queryBuilder = getRegistrationDao().queryBuilder();
            Where<Registration, Integer> where = queryBuilder.where();
            where.eq("id", oid);

            registration = queryBuilder.queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return registration;
    }

    /** Registration db access */

    /** lazily created DAOs */

    public Dao getEventDao() throws SQLException {
        // Each DAO getter creates its DAO on first call with getDao and reuses the cached field
        // afterwards; they declare SQLException, which the data methods above catch.
        if (eventDao == null) {
            eventDao = getDao(Event.class);
        }

        return eventDao;
    }

    public Dao getRegistrationDao() throws SQLException {
        if (registrationDao == null) {
            registrationDao = getDao(Registration.class);
        }

        return registrationDao;
    }

    public Dao getAttendeeDao() throws SQLException {
        if (attendeeDao == null) {
            attendeeDao = getDao(Attendee.class);
        }

        return attendeeDao;
    }

    public Dao getSessionDao() throws SQLException {
        if (sessionDao == null) {
            sessionDao = getDao(Session.class);
        }

        return sessionDao;
    }

    public Dao getAttendeesDetailsDao() throws SQLException {
        if (attendeesDetailsDao == null) {
            attendeesDetailsDao = getDao(AttendeesDetails.class);
        }

        return attendeesDetailsDao;
    }

    public Dao getSessionAttendeeDao() throws SQLException {

        if (sessionAttendeeDao == null) {
            sessionAttendeeDao = getDao(SessionAttendee.class);
        }

        return sessionAttendeeDao;
    }

    public Dao getCheckInDao() throws SQLException {

        if (checkInDao == null) {
            checkInDao = getDao(AttendeeCheckIn.class);
        }

        return checkInDao;
    }

    /** lazily created DAOs */

    public ArrayList getAttendeeMains(int id, boolean isSession) {
        // id is a session id when isSession is true and an event id otherwise. In the session
        // branch, hasAttended is taken from the session-specific attendance field.
        ArrayList<AttendeeMain> mAttendeeMains = new ArrayList<AttendeeMain>();

        // Session branch reads session attendee rows by sid and the other branch reads event
        // attendees by eid; both return an empty list when nothing matches.
        if (isSession) {
            // use mSessionAttendees
            ArrayList<SessionAttendee> sessionAttendees = getSessionAttendees(id);
            // Neither branch copies sBarcode, unlike getAttendeeMain, so AttendeeMain objects
            // built here keep its default value.
            for (SessionAttendee obj : sessionAttendees) {
                AttendeeMain mAttendeeMain = new AttendeeMain();
                mAttendeeMain.iId = obj.iId;
                mAttendeeMain.sRegistrationId = obj.sRegistration;
                mAttendeeMain.sRegistrationStatus = obj.sRegistrationStatus;
                mAttendeeMain.sTicket = obj.sTicket;
                mAttendeeMain.sFirstname = obj.sFirstname;
                mAttendeeMain.sLastname = obj.sLastname;
                mAttendeeMain.sEmail = obj.sEmail;
                mAttendeeMain.sHasAttended = obj.sSessionHasAttended;

                mAttendeeMains.add(mAttendeeMain);
            }

        } else {
            // use attendees
            ArrayList<Attendee> attendees = getAttendees(id);
            // getAttendees reads only a subset of columns, so ticket and registration status
            // copied here come from fields that query did not fill.
            for (Attendee obj : attendees) {
                AttendeeMain mAttendeeMain = new AttendeeMain();
                mAttendeeMain.iId = obj.iId;
                mAttendeeMain.sRegistrationId = obj.sRegistration;
                mAttendeeMain.sRegistrationStatus = obj.sRegistrationStatus;
                mAttendeeMain.sTicket = obj.sTicket;
                mAttendeeMain.sFirstname = obj.sFirstname;
                mAttendeeMain.sLastname = obj.sLastname;
                mAttendeeMain.sEmail = obj.sEmail;
                mAttendeeMain.sHasAttended = obj.sHasAttended;

                mAttendeeMains.add(mAttendeeMain);
            }
        }

        return mAttendeeMains;
    }

    public ArrayList getAllEvents() {

        // Starts as null, so a failed query returns null rather than an empty list.
        ArrayList events = null;

        try {
            events = (ArrayList<Event>) getEventDao().queryForAll() ;

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return events;
    }

    public ArrayList getAllCheckIns() {

        // Loads every check-in of every event and type, returning an empty list on failure.
        ArrayList checkIns = new ArrayList();
        try {

            QueryBuilder<AttendeeCheckIn, Integer> queryBuilder = getCheckInDao().queryBuilder();

            checkIns = (ArrayList<AttendeeCheckIn>) queryBuilder.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return checkIns;
    }

    /** mSessionAttendees db access */

    public ArrayList getSessionAttendees(int sid) {
        // Returns the session's attendee rows sorted by first name without regard to case, or an
        // empty list on failure.
        ArrayList<SessionAttendee> sessionAttendees = new ArrayList<SessionAttendee>();

        try {

            QueryBuilder<SessionAttendee, Integer> queryBuilder = getSessionAttendeeDao().queryBuilder();
            Where<SessionAttendee, Integer> where = queryBuilder.where();
            where.eq("sid", sid);

            queryBuilder.orderByRaw("firstName COLLATE NOCASE");
            sessionAttendees = (ArrayList<SessionAttendee>) queryBuilder.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return sessionAttendees;
    }

    /** mSessionAttendees db access */

    /** session db access */

    public ArrayList getSessions(int eid) {
        // No ordering is set, so sessions come back in whatever order the database returns them.
        ArrayList<Session> sessions = new ArrayList<Session>();

        try {

            QueryBuilder<Session, Integer> queryBuilder = getSessionDao().queryBuilder();
            Where<Session, Integer> where = queryBuilder.where();
            where.eq("eid", eid);

            sessions = (ArrayList<Session>) queryBuilder.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return sessions;
    }

    /**
     * Clears the same rows as deleteEvent but keeps the event row itself, so the event can be
     * synced again from scratch.
     */
    public void resetEvent(int eid) {

        try {

            // clear the event's last sync time

            UpdateBuilder<Event, Integer> eventUpdateBuilder = getEventDao().updateBuilder();
            // With lastSync back to 0, isEventSynced returns false and getEventsSyncedBefore no
            // longer selects this event.
            eventUpdateBuilder.updateColumnValue("lastSync", 0);
            eventUpdateBuilder.where().eq("id", eid);
            eventUpdateBuilder.update();

            // attendee delete
            DeleteBuilder<Attendee, Integer> attendeeDeleteBuilder = getAttendeeDao().deleteBuilder();
            attendeeDeleteBuilder.where().eq("eid", eid);
            attendeeDeleteBuilder.delete();

            // attendee details delete
            DeleteBuilder<AttendeesDetails, Integer> attendeesDetailsDeleteBuilder = getAttendeesDetailsDao().deleteBuilder();
            attendeesDetailsDeleteBuilder.where().eq("eid", eid);
            attendeesDetailsDeleteBuilder.delete();

            // session delete
            QueryBuilder<Session, Integer> sessionQueryBuilder = getSessionDao().queryBuilder();
            sessionQueryBuilder.where().eq("eid", eid);
            ArrayList<Session> sessions = (ArrayList) sessionQueryBuilder.query();

            // Session attendee rows are removed per session before the sessions, for the same
            // reason as in deleteEvent.
            for (Session session : sessions) {
                AppLog.logDebug(TAG, "session name=" + session.sName);

                DeleteBuilder<SessionAttendee, Integer> sessionAttendeeDeleteBuilder = getSessionAttendeeDao().deleteBuilder();
                sessionAttendeeDeleteBuilder.where().eq("sid", session.iId);
                sessionAttendeeDeleteBuilder.delete();
            }

            DeleteBuilder<Session, Integer> sessionDeleteBuilder = getSessionDao().deleteBuilder();
            sessionDeleteBuilder.where().eq("eid", eid);
            sessionDeleteBuilder.delete();

            // delete mRestrations
            DeleteBuilder<Registration, Integer> registrationDeleteBuilder = getRegistrationDao().deleteBuilder();
            registrationDeleteBuilder.where().eq("eid", eid);
            registrationDeleteBuilder.delete();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** session db access */

    public void saveEvents(final ArrayList events) {

        // Inserts new events and updates the listed columns of existing ones, all inside one
        // batch.
        try {
            getEventDao().callBatchTasks(new Callable<Void>() {

                // This call declares no exceptions, so each item's SQLException is handled inside
                // the loop.
                public Void call() {
                    Iterator it = events.iterator();
                    while (it.hasNext()) {

                        Event obj = (Event) it.next();
                        // The try sits inside the loop, so a failure on one event is printed and
                        // the remaining events are still saved.
                        try {

                            if (hasEvent(obj.iId)) {
                                AppLog.logDebug(TAG, "event exists");

                                // lastSync is left out, so a synced event stays synced
                                UpdateBuilder eventUpdateBuilder = getEventDao().updateBuilder();

                                // Only these eight columns are written; id and lastSync are left
                                // as stored.
                                eventUpdateBuilder.updateColumnValue("code", obj.sCode);
                                eventUpdateBuilder.updateColumnValue("title", obj.sTitle);
                                eventUpdateBuilder.updateColumnValue("domainName", obj.sDomainName);
                                eventUpdateBuilder.updateColumnValue("start", obj.sStart);
                                eventUpdateBuilder.updateColumnValue("end", obj.sEnd);
                                eventUpdateBuilder.updateColumnValue("numRegistered", obj.iNumRegistered);
                                eventUpdateBuilder.updateColumnValue("status", obj.sStatus);
                                eventUpdateBuilder.updateColumnValue("websiteUrl", obj.sWebsiteUrl);
                                eventUpdateBuilder.where().eq("id", obj.iId);
                                eventUpdateBuilder.update();

                            } else {
                                // A new event is created with the object's own lastSync value, so
                                // the caller decides its initial sync state.
                                getEventDao().create(obj);

                                AppLog.logDebug(TAG, "saved event=" + obj.iId);
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }

                    return null;
                }
            });

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike saveEvents, an existing event is updated with dao.update, which writes every field,
     * including lastSync from the passed object.
     */
    public void saveEvent(Event event) {

        if (hasEvent(event.iId)) {
            AppLog.logDebug(TAG, "event exists");

            try {
                getEventDao().update(event);
            } catch (SQLException e) {
                e.printStackTrace();
            }

        } else {
            try {
                getEventDao().create(event);
                AppLog.logDebug(TAG, "saved event=" + event.iId);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Stamps lastSync with the current time in milliseconds; getEventsSyncedBefore compares
     * against this value and isEventSynced treats any non-zero value as synced.
     */
    public void markEventSynced(int eid) {

        try {

            UpdateBuilder<Event, Integer> eventUpdateBuilder = getEventDao().updateBuilder();
            eventUpdateBuilder.updateColumnValue("lastSync", System.currentTimeMillis());
            eventUpdateBuilder.where().eq("id", eid);
            eventUpdateBuilder.update();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes every field of the object to the session attendee row with the same id; with no such
     * row nothing changes.
     */
    public void updateSessionAttendee(SessionAttendee obj) {

        try {
            getSessionAttendeeDao().update(obj);

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

}
