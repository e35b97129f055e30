package com.altevo.navigator.odometer;

import android.text.format.Time;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The journey history: one text file per month of the journey's start, named
 * odometer-<year>-<month>.txt (month 1-12), in directory. Each line is one journey, fields
 * separated by tabs: type ordinal, start time (ms UTC), start label, start coordinates, end time,
 * end label, end coordinates, distance (m).
 */
public class OdometerData {
    public File directory;
    public int firstIndex = -1;
    public int lastIndex = -1;

    public File getFile(int year, int month) {
        return new File(directory, "odometer-" + year + "-" + month + ".txt");
    }

    /** Appends a journey to the file of its start month. */
    public synchronized void addJourney(Journey.JourneyType type, Time startTime, String startLabel, String startCoordinates,
                                        Time endTime, String endLabel, String endCoordinates, int distance) {
        if (directory == null) return;
        directory.mkdirs();
        File file = getFile(startTime.year, startTime.month + 1);
        String line = type.ordinal() + "\t" + startTime.toMillis(false) + "\t" + clean(startLabel) + "\t" + clean(startCoordinates)
                + "\t" + endTime.toMillis(false) + "\t" + clean(endLabel) + "\t" + clean(endCoordinates) + "\t" + distance + "\n";
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            w.write(line);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String clean(String s) {
        return s == null ? "" : s.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ');
    }

    /** The journeys of the month (1-12), in the order they were recorded; empty when none. */
    public synchronized ArrayList<Journey> readJourneys(int year, int month) {
        ArrayList<Journey> journeys = new ArrayList<>();
        if (directory == null) return journeys;
        File file = getFile(year, month);
        if (!file.isFile()) return journeys;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                String[] f = line.split("\t", -1);
                if (f.length < 8) continue;
                try {
                    Journey j = new Journey();
                    int type = Integer.parseInt(f[0]);
                    j.type = type >= 0 && type < Journey.JourneyType.values().length ? Journey.JourneyType.values()[type] : Journey.JourneyType.E_JOURNEY_UNKNOWN;
                    j.startTime = new Time("UTC");
                    j.startTime.set(Long.parseLong(f[1]));
                    j.startPlace = f[2];
                    j.startCoordinates = f[3];
                    j.endTime = new Time("UTC");
                    j.endTime.set(Long.parseLong(f[4]));
                    j.endPlace = f[5];
                    j.endCoordinates = f[6];
                    j.distance = Integer.parseInt(f[7]);
                    journeys.add(j);
                } catch (NumberFormatException ignored) {
                    // a damaged line is skipped
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return journeys;
    }

    public ArrayList<Journey> getJourneys(int year, int month) {
        return readJourneys(year, month);
    }
}
