Feature: Android app steps

  Scenario: User signs up in the app
    When user types "9876543210" on mobile element "${mobileNumberField}"
    And user clicks on "${sendOtpButton}" mobile element
    And user types "4321" on "OTP" mobile element by resourceId "otp"
    And user types "Asha Stores" on "Shop" mobile element by text "Shop"
    And user types "Pune" on flutter key "city"
    And user taps flutter key "save"
    And user clicks on "Send OTP" mobile element by resourceId "send"
    And user clicks on "Submit" mobile element by text "Submit"
    And user get mobile element "${mobileNumberField}" text value and store into session "mobile"
    And user get mobile element "Shop" text value and store into session "shop" by resourceId "com.rerun:id/shop_name"
    Then user verifies "${otpField}" mobile element text value should be "4321"
    And user verifies "Mobile" mobile element text value should be "9876543210" by resourceId "com.rerun:id/mobile"
    And user verifies "City" mobile element text value should be "Pune" by resourceId "com.rerun:id/city"
    And user verifies "${submitButton}" mobile element should be enable
    And user verifies "${resendButton}" mobile element should be disable
    And user verifies "${errorText}" mobile element should not be present
    And user sets mobile geolocation
      | 18.52 |
      | 73.85 |
    And do not close app

  Scenario: User closes the app
    When user verifies "${greetingText}" mobile element text value should be "Welcome to Rerun"
    And user verifies "City" mobile element text value should be "Pune" by resourceId "com.rerun:id/city"
    And close app

  Scenario: User scrolls to the terms and taps the save button
    When user scrolls to mobile element "${termsCheckBox}"
    And user scrolls the android screen to the text "Accept terms"
    And user taps the screen at 540 and 900
    Then user verifies "${focusedElement}" mobile element text value should be "Save"
