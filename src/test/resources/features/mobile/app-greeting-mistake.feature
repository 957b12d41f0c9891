Feature: A greeting that differs

  Scenario: User expects another greeting
    Then user verifies "${greetingText}" mobile element text value should be "Welcome to Rerun!"

  Scenario: User expects a typed city to be gone
    When user types "Nashik" on mobile element "${cityField}" in the android session
    Then user verifies "${nashikText}" is not on the android screen

  Scenario: User expects the resend button to be enabled
    Then user verifies "${resendButton}" mobile element should be enable
