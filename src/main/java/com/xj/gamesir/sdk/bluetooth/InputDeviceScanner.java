/*
 * Reads the kernel's input device list by running "cat /proc/bus/input/devices" once, in the
 * constructor, and parses it into InputDeviceInfo records. Each block of lines fills one record
 * field by field. At a block's end the record gets a same-name index and is stored by device id,
 * then a fresh record is started. The full text read is kept in rawDeviceDump. getJoystickDevices
 * filters the stored records, so it reflects only the devices present when the scanner was built.
 */
package com.xj.gamesir.sdk.bluetooth;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class InputDeviceScanner {

    public static String sdkId = "204046330839890";
    public static String defaultValue = "0";

    public static String phoneLabel = "电话";
    public static String phoneLabelUrlEncoded = "%E7%94%B5%E8%AF%9D";

	/**
	 * Keyed by device id, so a later block with the same id replaces the earlier record.
	 */
	private HashMap<Integer, InputDeviceInfo> devicesById;
	private String rawDeviceDump = "";
	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
	
	public InputDeviceScanner(){
		this.devicesById = new HashMap<Integer, InputDeviceInfo>();
        this.rawDeviceDump = readProcDevices();
	}
	
	
	private String readProcDevices() {

        InputStreamReader isr = null;
        Process process = null;

		try {
			process = Runtime.getRuntime().exec("cat /proc/bus/input/devices");
			isr = new InputStreamReader(process.getInputStream(), "utf8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		BufferedReader br = new BufferedReader(isr);
		String line = null;
        StringBuffer procDeviceSb = new StringBuffer("");

        InputDeviceInfo inputDeviceInfo = new InputDeviceInfo();
        try {
            while ((line = br.readLine()) != null) {
                // Every line is appended to the dump, including lines that no branch below parses.
                procDeviceSb.append(line);
                procDeviceSb.append("\n");

                // A line shorter than two characters, such as the blank line between blocks, ends
                // the current record. The last block is stored only if the output ends with such a
                // line.
                if (line.length() < 2) {

                    // 非手柄判空
                    if (inputDeviceInfo.getName().equals("Usb Joystick Usb Joystick") && inputDeviceInfo.getMouseIndex() != -1) {
                        inputDeviceInfo = new InputDeviceInfo();
                    } else {
                        // Counts stored records with the same name, plus one, so the first
                        // "Gamesir-G2" gets index 1 and a second one gets 2.
                        int sameNameCount = 1;//出现相同inputDeviceInfo名称数量
                        Iterator iter = devicesById.keySet().iterator();
                        while (iter.hasNext()) {
                            Object key = iter.next();
                            InputDeviceInfo val = devicesById.get(key);
                            if (val.getName().equals(inputDeviceInfo.getName())) {
                                ++sameNameCount;
                            }
                        }


                        inputDeviceInfo.setSameNameIndex(sameNameCount);

                        // Records whose device id is still -1 are not stored.
                        if (inputDeviceInfo.getDeviceId() != -1) {
                            devicesById.put(inputDeviceInfo.getDeviceId(), inputDeviceInfo);
						}

                        inputDeviceInfo = new InputDeviceInfo();
                    }

                } else if (line.indexOf("Bus=") != -1) {
                    // The text after ": " is split on spaces and each value after "=" is read as
                    // hex, so Vendor=05ac becomes 1452. This branch has no try, so a non-hex value
                    // throws out of the constructor.
                    String[] dimArray = line.split(": ");

					String[] busInfoArray = dimArray[1].split(" ");

					//Bus=0018 Vendor=0002 Product=0005 Version=0206
					if (busInfoArray.length > 0) {
						String[] busHexArray = busInfoArray[0].split("=");
						inputDeviceInfo.setBus(Integer.valueOf(busHexArray[1], 16));
					}
					if (busInfoArray.length > 1) {
						String[] vendorHexArray = busInfoArray[1].split("=");
						inputDeviceInfo.setVendorId(Integer.valueOf(vendorHexArray[1], 16));
					}

					if (busInfoArray.length > 2){
						String[] productHexArray = busInfoArray[2].split("=");
						inputDeviceInfo.setProductId(Integer.valueOf(productHexArray[1], 16));
					}

					if (busInfoArray.length > 3){
						String[] versionHexArray = busInfoArray[3].split("=");
						inputDeviceInfo.setVersion(Integer.valueOf(versionHexArray[1], 16));
					}

				} else if (line.indexOf("Name=") != -1) {

					try {
						// The name is the text between the first pair of double quotes; a line
						// without quotes leaves the name unchanged.
						String[] nameArray = line.split("\"");
                        inputDeviceInfo.setName(nameArray[1]);
					} catch (Exception e) {
					}

				} else if (line.indexOf("Phys=") != -1) {

					try {
						// Only the text between the first and second "=" is kept.
						String[] addrArray = line.split("=");
                        inputDeviceInfo.setPhys(addrArray[1]);
					} catch (Exception e) {
					}

				} else if (line.indexOf("Sysfs=") != -1) {
					try {
						// For a path ending in "/input/input5", the number after the last "/input"
						// is 5 and is stored as 6. A failed parse also skips the connection type
						// and hci checks in the same try.
						String inputIndex = line.substring(line.lastIndexOf("/input") + 6);

                        inputDeviceInfo.setInputIndex(Integer.valueOf(inputIndex) + 1);

                        if (line.indexOf("usb") != -1) {
                            inputDeviceInfo.setConnectionType("USB");
                        } else if (line.indexOf("bluetooth") != -1) {
                            inputDeviceInfo.setConnectionType("BlueTooth");
                        }

                        if (line.toLowerCase().indexOf("hci") != -1) {
                            inputDeviceInfo.setHci(true);
                        }
                    } catch (Exception e) {

                    }

				} else if (line.indexOf("Uniq=") != -1) {

					try {
						String uniq = line.split("=")[1];
                        inputDeviceInfo.setUniq(uniq);
					} catch (Exception e) {
					}

				}
				else if (line.indexOf("Handlers=") != -1) {

					try {
						// Handlers are kept as the space-separated tokens after "=", for example
						// event3 and js0.
						String[] handlersArray = line.split("=")[1].split(" ");

                        inputDeviceInfo.setHandlers(handlersArray);
					} catch (Exception e) {
					}

				} else if (line.indexOf("PROP=") != -1) {
					try {
						String instruct = line.split("=")[1];
                        // PROP, REL and MSC are parsed as hex, as is LED.
                        inputDeviceInfo.setProp(Integer.valueOf(instruct, 16));
					} catch (Exception e) {
					}
				} else if (line.indexOf("EV=") != -1) {
					try {
						String eventKeys = line.split("=")[1];
                        inputDeviceInfo.setEvents(eventKeys);
					} catch (Exception e) {
					}
				} else if (line.indexOf("KEY=") != -1) {
					try {
						String[] keyArray = line.split("=")[1].split(" ");
                        inputDeviceInfo.setKeys(keyArray);
					} catch (Exception e) {
					}
				} else if (line.indexOf("REL=") != -1) {
					try {
						String rel = line.split("=")[1];
                        inputDeviceInfo.setRel(Integer.valueOf(rel, 16));
					} catch (Exception e) {
					}
				} else if (line.indexOf("ABS=") != -1) {
					try {
						String[] absHexArray = line.split("=")[1].split(" ");
                        inputDeviceInfo.setAbs(absHexArray);
					} catch (Exception e) {
					}
				} else if (line.indexOf("MSC=") != -1) {
					try {
						//msc
						String msc = line.split("=")[1];
                        inputDeviceInfo.setMsc(Integer.valueOf(msc, 16));
					} catch (Exception e) {
					}
				} else if (line.indexOf("LED=") != -1) {
					try {
						//led
						String led = line.split("=")[1];
                        inputDeviceInfo.setLed(Integer.valueOf(led, 16));
					} catch (Exception e) {
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The reader is closed and the child process destroyed even when reading fails.
			try {
				br.close();
			} catch (IOException e) {
			}
			if (process != null) {
				process.destroy();
			}
		}
		
		return procDeviceSb.toString();
	}

	/**
	 * Returns a new list, in HashMap order, of the records that have handlers and either a
	 * joystick index other than -1 or the hci flag. It is empty when nothing was parsed.
	 */
	public List<InputDeviceInfo> getJoystickDevices() {
		Iterator<Integer> iter = devicesById.keySet().iterator();
        List<InputDeviceInfo> list = new ArrayList<InputDeviceInfo>();
		
		while (iter.hasNext()) {
			Object key = iter.next();
			InputDeviceInfo val = devicesById.get(key);
			if ((val.getJoystickIndex() != -1 && val.getHandlers() != null) || (val.isHci() && val.getHandlers() != null)) {
                list.add(val);
            }
		}
		
		return list;
	}
}
