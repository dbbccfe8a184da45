package com.soltefen.hyattziva.ui.calllog;

import android.database.Cursor;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;

public class CallLogGroupBuilder {

    public interface GroupCreator {
        void addGroup(int cursorPosition, int size, boolean expanded);
    }

    private final GroupCreator mGroupCreator;

    /**
     * Default constructor.
     */
    public CallLogGroupBuilder(GroupCreator groupCreator) {
        mGroupCreator = groupCreator;
    }

    /**
     * Finds groups of adjacent entries in the call log which should be grouped together and calls
     * {@link GroupCreator#addGroup(int, int, boolean)} on the provided {@link GroupCreator} for each
     * distinct group found.
     *
     * @param cursor The cursor to operate on.
     */
    public void addGroups(Cursor cursor) {
        final int count = cursor.getCount();
        if (count == 0) {
            return;
        }

        int currentGroupSize = 1;
        // The number of the first entry in the group, according to the call log.
        String firstNumber;
        // The type of call of the first entry in the group.
        int firstCallType;

        final int numberColumnIndex = cursor.getColumnIndex(CallLog.Calls.NUMBER);
        final int callTypeColumnIndex = cursor.getColumnIndex(CallLog.Calls.TYPE);

        // Set first number and call type to the first call in the cursor.
        cursor.moveToFirst();
        firstNumber = cursor.getString(numberColumnIndex);
        firstCallType = cursor.getInt(callTypeColumnIndex);

        while (cursor.moveToNext()) {
            final String currentNumber = cursor.getString(numberColumnIndex);
            final int callType = cursor.getInt(callTypeColumnIndex);

            // The entries are grouped together by number.  If the numbers match, determine what to
            // do next.
            final boolean sameNumber = equalNumbers(firstNumber, currentNumber);
            // Group missed calls together separately from ones which are not missed.
            final boolean bothAreMissed = firstCallType == CallLog.Calls.MISSED_TYPE
                    && callType == CallLog.Calls.MISSED_TYPE;
            final boolean neitherIsMissed = firstCallType != CallLog.Calls.MISSED_TYPE
                    && (callType == CallLog.Calls.INCOMING_TYPE ||
                        callType == CallLog.Calls.OUTGOING_TYPE);

            // Group the call with the previous call if:
            // The number is the same
            // AND either;
            //  1. They are both missed calls
            //  2. Neither is a missed call (the current one being incoming or outgoing).
            boolean showAsSingleGroup = sameNumber && (bothAreMissed || neitherIsMissed);

            if (showAsSingleGroup) {
                currentGroupSize++;
            } else {
                if (currentGroupSize > 1) {
                    addGroup(cursor.getPosition() - currentGroupSize, currentGroupSize);
                }
                currentGroupSize = 1;
                firstNumber = currentNumber;
                firstCallType = callType;
            }
        }
        if (currentGroupSize > 1) {
            addGroup(count - currentGroupSize, currentGroupSize);
        }
    }

    /**
     * Creates a call log group for the specified parameters and passes it to the group creator.
     * @param cursorPosition The offset in the call cursor where the group starts.
     * @param size The size of the group.
     */
    private void addGroup(int cursorPosition, int size) {
        mGroupCreator.addGroup(cursorPosition, size, false);
    }

    /**
     * Determines if two phone numbers are equal, falling back to
     * {@link PhoneNumberUtils#compare(String, String)} when they are not identical strings.
     *
     * @param number1 First of two numbers to compare.
     * @param number2 Second of two numbers to compare.
     * @return true if number1 and number2 represent the same phone number, false otherwise.
     */
    private boolean equalNumbers(String number1, String number2) {
        if (number1 != null && number2 != null && number1.equals(number2)) return true;
        return PhoneNumberUtils.compare(number1, number2);
    }
}
