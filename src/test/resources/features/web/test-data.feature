Feature: Test data and session values flow into the web steps

  Scenario: User derives values in the session and types them on the page
    Given user stores "  ${invoice-prefix}-${DATE-yyyy}-0042  " value to sessionId "raw"
    When user replace character "-" and trim the string "${raw}" and store in session "spaced"
    And user split the value "${raw}" by "-" and store into session "year" by index 1
    And user get the substring "${year}" by providing index "2,4" and store into session "yy"
    And user generate random value "ORD-${RANDOM-4}-${example-user}" and store into session "order"
    And Print session id "order" data
    Then user compares actual "${spaced}" and expected "INV ${DATE-yyyy} 0042" data
    And user compares actual "${order}" and expected "-demo" data
    And user compares actual "${DATE-yy}" and expected "${year}" partial data
    When user is on "file://${PWD}/src/test/resources/pages/example.html" login page
    And user types "${order}/${yy}" value on "${exampleUserName}"
    And user clicks on "${exampleSignInButton}"
    Then user verifies "${exampleGreeting}" text value should be "Welcome, ${order}/${DATE-yy}"
