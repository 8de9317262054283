/*
 * Holds a day, month and year that the user edits one field at a time with digit keys, and draws
 * them as a label above a boxed dd/mm/yyyy line. focus selects the day field, onShow and onHide
 * step the selection back or forward, onKeyPress types into the selected field, and blur deselects
 * and calls clampDate to bring the date into range. The constructor starts from today's date plus
 * five days, and getDateString returns the stored date with day and month zero-padded as
 * dd/mm/yyyy.
 */
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DatePicker implements Component {

    String label;
    int day;
    int month;
    int year;

    /**
     * Indexed by month - 1; February's 28 is bypassed in clampDate, which checks leap years
     * itself.
     */
    int[] daysPerMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
    Font font;
    int fieldWidth;

    /**
     * 0 means no field selected, as after blur, 1 the day, 2 the month and 3 the year; paint,
     * onKeyPress, onShow and onHide all branch on it.
     */
    int editField;
    /**
     * Set by the first digit typed into a field and cleared by focus, onShow and onHide, so the
     * next digit after any of those replaces the value instead of appending to it.
     */
    boolean dayEdited;
    boolean monthEdited;
    boolean yearEdited;

    int backgroundColor;
    int textColor;
    int lineHeight;
    int originX;
    /**
     * One digit's width plus a pixel; paint places every field and slash at a multiple of it from
     * originX + 10.
     */
    int digitWidth;

    boolean active;

    public DatePicker(String label) {
        day = 1;
        month = 1;
        year = 2000;
        editField = 0;
        font = Theme.smallPlainFont;
        fieldWidth = font.stringWidth("99/99/9999");
        dayEdited = false;
        monthEdited = false;
        yearEdited = false;
        backgroundColor = 0xFFFFFF;
        textColor = 0x000000;
        lineHeight = font.getHeight();
        originX = 0;
        digitWidth = font.stringWidth("9") + 1;
        active = true;
        this.label = label;
        int labelWidth = font.stringWidth(label);

        // Adds 30 pixels to the width of the sample text; paint draws the background box
        // fieldWidth + 2 wide.
        fieldWidth = fieldWidth + 30;
        // Default date: five days after today, capped to the month's length
        Calendar cal = Calendar.getInstance();
        // For example, on the 29th of a 31-day month this gives day 34, which clampDate brings
        // down to 31; the month is made 1-based because Calendar.MONTH counts from 0.
        day = cal.get(Calendar.DAY_OF_MONTH) + 5;
        month = cal.get(Calendar.MONTH) + 1;
        year = cal.get(Calendar.YEAR);
        clampDate();
    }

    public final int getHeight() {
        // Three text lines tall, which covers the label line plus the boxed line that paint draws
        // lineHeight + 5 below it and lineHeight + 4 high.
        return font.getHeight() * 3;
    }

    /**
     * Pads day and month to two digits, so day 5 and month 3 give "05/03/" followed by the year,
     * which is not padded.
     */
    public final String getDateString() {
        String str = null;
        if (month < 10) {
            if (day < 10) {
                str = "0" + day + "/0" + month + "/" + year;
            } else {
                str = "" + day + "/0" + month + "/" + year;
            }
        } else {
            str = "" + day + "/" + month + "/" + year;
            if (day < 10) {
                str = "0" + day + "/" + month + "/" + year;
            } else {
                str = "" + day + "/" + month + "/" + year;
            }
        }
        return str;
    }

    public final void paint(Graphics g, int clipTop) {
        /* draw the label */
        g.setFont(font);
        g.setColor(Theme2.colorText);
        g.drawString(label, 2, clipTop, Graphics.TOP | Graphics.LEFT);
        // Moves below the label line plus a 5-pixel gap; everything after this is drawn relative
        // to the new top.
        clipTop += lineHeight + 5;
        /* the background */
        originX = 2;
        g.setColor(backgroundColor);
        g.fillRect(originX, clipTop, fieldWidth + 2, lineHeight + 4);
        g.setColor(Theme2.colorBorder);
        g.drawRect(originX, clipTop, fieldWidth + 2, lineHeight + 4);
        /* box around selected field */
        g.setColor(Theme2.colorSelection);
        // Fills a highlight behind the selected field only, two digits wide for day and month and
        // four for the year; nothing is filled when editField is 0.
        switch (editField) {
            case 1:
                g.fillRect(originX + 8, clipTop + 3, 2 * digitWidth + 2, lineHeight - 1);
                break;
            case 2:
                g.fillRect(originX + 8 + 3 * digitWidth, clipTop + 3, 2 * digitWidth, lineHeight - 1);
                break;
            case 3:
                g.fillRect(originX + 8 + 6 * digitWidth, clipTop + 3, 4 * digitWidth, lineHeight - 1);
                break;
        }
        /* field for day */
        if (editField == 1) {
            g.setColor(0xFFFFFF);
        } else {
            g.setColor(textColor);
        }
        // While a field is being typed into, its value is drawn unpadded so a first digit 4 shows
        // as "4"; otherwise it is padded, as "04".
        if (editField == 1 && dayEdited) {
            g.drawString("" + day, originX + 10, clipTop + 3, Graphics.TOP | Graphics.LEFT);
        } else {
            if (day < 10) {
                g.drawString("0" + day, originX + 10, clipTop + 3, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawString("" + day, originX + 10, clipTop + 3, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setColor(textColor);
        g.drawString("/", originX + 10 + digitWidth * 2, clipTop + 3, Graphics.TOP | Graphics.LEFT);
        /* field for month */
        if (editField == 2 && monthEdited) {
            g.setColor(0xFFFFFF);
            g.drawString("" + month, originX + 10 + 3 * digitWidth, clipTop + 3, Graphics.TOP | Graphics.LEFT);
        } else {
            if (editField == 2) {
                g.setColor(0xFFFFFF);
            }
            if (month < 10) {
                g.drawString("0" + month, originX + 10 + 3 * digitWidth, clipTop + 3, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawString("" + month, originX + 10 + 3 * digitWidth, clipTop + 3, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setColor(textColor);
        g.drawString("/", originX + 10 + 5 * digitWidth, clipTop + 3, Graphics.TOP | Graphics.LEFT);
        /* field for year */
        if (editField == 3 && yearEdited) {
            g.setColor(0xFFFFFF);
            g.drawString("" + year, originX + 10 + 6 * digitWidth, clipTop + 3, Graphics.TOP | Graphics.LEFT);
        } else {
            if (editField == 3) {
                g.setColor(0xFFFFFF);
            }
            // Pads the year to four digits, e.g. 7 shows as "0007".
            if (year < 10) {
                g.drawString("000" + year, originX + 10 + 6 * digitWidth, clipTop + 3, Graphics.TOP | Graphics.LEFT);
            } else if (year < 100) {
                g.drawString("00" + year, originX + 10 + 6 * digitWidth, clipTop + 3, Graphics.TOP | Graphics.LEFT);
            } else if (year < 1000) {
                g.drawString("0" + year, originX + 10 + 6 * digitWidth, clipTop + 3, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawString("" + year, originX + 10 + 6 * digitWidth, clipTop + 3, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public final void onUpdate() {
    }

    /**
     * Moves the selection back one field, never before the day, and resets the edited flags so the
     * next digit starts a new value. It then applies the same year rule as clampDate, e.g. 30
     * becomes 2030, 1850 becomes 1900 and 2150 becomes 2100, while day and month stay as typed.
     */
    public final void onShow() {
        if (editField > 1) {
            editField--;
        }
        dayEdited = false;
        monthEdited = false;
        yearEdited = false;
        if (year < 100) {
            year = 2000 + year;
        } else if (year < 1900) {
            year = 1900;
        } else if (year > 2100) {
            year = 2100;
        }
    }

    /**
     * Moves the selection forward one field, stopping at the year, and resets the edited flags;
     * unlike onShow it leaves the year unchanged.
     */
    public final void onHide() {
        if (editField < 3) {
            editField++;
        }
        dayEdited = false;
        monthEdited = false;
        yearEdited = false;
    }

    /**
     * keyCode - Canvas.KEY_NUM0 turns the key code of '0' to '9' into its digit. The first key replaces the
     * value, and a second key appends while the value is one digit. A third key starts over. E.g.
     * '4' then '5' for the day gives 45, capped to 31.
     */
    public final void onKeyPress(int keyCode) {
        switch (editField) {
            case 1:
                if (dayEdited) {
                    if (day < 10) {
                        day = day * 10 + (keyCode - Canvas.KEY_NUM0);
                        if (day > 31) {
                            day = 31;
                        }
                    } else {
                        day = keyCode - Canvas.KEY_NUM0;
                    }
                } else {
                    day = keyCode - Canvas.KEY_NUM0;
                    dayEdited = true;
                }
                break;
            case 2:
                if (monthEdited) {
                    if (month < 10) {
                        month = month * 10 + (keyCode - Canvas.KEY_NUM0);
                        if (month > 12) {
                            month = 12;
                        }
                    } else {
                        month = keyCode - Canvas.KEY_NUM0;
                    }
                } else {
                    month = keyCode - Canvas.KEY_NUM0;
                    monthEdited = true;
                }
                break;
            case 3:
                if (yearEdited) {
                    // The year keeps appending digits until it passes 999, so keys 1, 9, 9, 9 give
                    // 1999; a fifth key such as 5 starts over and gives 5.
                    if (year > 999) {
                        year = 0;
                    }
                    year = year * 10 + (keyCode - Canvas.KEY_NUM0);
                } else {
                    year = keyCode - Canvas.KEY_NUM0;
                    yearEdited = true;
                }
                break;
        }
    }

    /**
     * Selects the day field and clears the edited flags, so the first digit typed replaces the
     * day.
     */
    public final void focus() {
        editField = 1;
        dayEdited = false;
        monthEdited = false;
        yearEdited = false;
    }

    /**
     * Deselecting is where the typed date gets corrected; a month of 0 or a day of 31 in a shorter
     * month is fixed here, not while typing.
     */
    public final void blur() {
        editField = 0;
        clampDate();
    }

    private static boolean isLeapYear(int year) {
        // Every fourth year except centuries, unless divisible by 400, so 2000 is a leap year and
        // 1900 is not.
        return year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
    }

    /**
     * Keeps the year within range and the day between 1 and the length of the month.
     */
    private void clampDate() {
        // Years under 100 move into the 2000s, e.g. 30 becomes 2030; other years are held to 1900
        // through 2100.
        if (year < 100) {
            year = 2000 + year;
        } else if (year < 1900) {
            year = 1900;
        } else if (year > 2100) {
            year = 2100;
        }

        if (month < 1) {
            month = 1;
        }
        // A day of 0 can be typed too; it becomes the first of the month.
        if (day < 1) {
            day = 1;
        }

        // February is handled apart so that a leap year allows 29, e.g. day 31 becomes 29 in 2000
        // and 28 in 1900.
        if (month == 2) {
            if (day > 28) {
                if (isLeapYear(year)) {
                    day = 29;
                } else {
                    day = 28;
                }
            }
        } else {
            // month - 1 indexes daysPerMonth, which needs month in 1..12; typed months are capped
            // at 12 and raised to at least 1 just above.
            if (day > daysPerMonth[month - 1]) {
                day = daysPerMonth[month - 1];
            }
        }
    }
}
