Feature: The device through adb

  Scenario: User resets and installs the app with adb
    When user clears the app data and installs the app with adb
